/*
 * Two operation kinds, save and submit, told apart by constant name alone.
 */
package kd.hr.hom.common.enums;

/** 预入职单操作类型 */
public enum PreOnBrdOperateTypeEnum {
    SAVE, SUBMIT
}
