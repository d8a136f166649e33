/*
 * Callback for a field value change: one method receives the change arguments.
 */
package kd.hr.hom.formplugin.common;

import kd.bos.entity.datamodel.events.PropertyChangedArgs;

/** 字段值变化的处理 */
@FunctionalInterface
public interface PropertyChange {

    void doSomethings(PropertyChangedArgs args);
}
