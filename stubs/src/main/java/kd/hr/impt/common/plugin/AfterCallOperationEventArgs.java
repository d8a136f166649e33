/* Stand-in of the platform, written from its callers here: the operations' result and the data entities sent to them. */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.OperationResult;

public class AfterCallOperationEventArgs extends ImportEventArgs {
    private final OperationResult result;
    private final DynamicObject[] dynamicObjects;

    public AfterCallOperationEventArgs(Map<String, Object> customParams, OperationResult result, DynamicObject[] dynamicObjects) {
        super(customParams);
        this.result = result;
        this.dynamicObjects = dynamicObjects;
    }

    public OperationResult getResult() {
        return result;
    }

    public DynamicObject[] getDynamicObjects() {
        return dynamicObjects;
    }
}
