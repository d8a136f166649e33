/* Stand-in of the platform, written from its callers here: the data entities about to be stored and the operation per entity. */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class BeforeCallOperationEventArgs extends ImportEventArgs {
    private final Map<String, String> submitOPs;
    private DynamicObject[] dynamicObjects;

    public BeforeCallOperationEventArgs(Map<String, Object> customParams, DynamicObject[] dynamicObjects, Map<String, String> submitOPs) {
        super(customParams);
        this.dynamicObjects = dynamicObjects;
        this.submitOPs = submitOPs;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }

    public void setDynamicObjects(DynamicObject[] dynamicObjects) {
        this.dynamicObjects = dynamicObjects;
    }

    /** Entity -> operation key ("save" unless changed). */
    public Map<String, String> getSubmitOPs() {
        return submitOPs;
    }
}
