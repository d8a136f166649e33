/* Stand-in of the platform, written from its callers here: the base data rows one row's cell matched. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterF7MatchedEventArgs extends ImportEventArgs {
    private final String fieldId;
    private final JSONObject data;
    private List<DynamicObject> baseDataDys;

    public AfterF7MatchedEventArgs(Map<String, Object> customParams, String fieldId, JSONObject data, List<DynamicObject> baseDataDys) {
        super(customParams);
        this.fieldId = fieldId;
        this.data = data;
        this.baseDataDys = baseDataDys;
    }

    public String getFieldId() {
        return fieldId;
    }

    /** The row's fields (its main entity's JSON). */
    public JSONObject getData() {
        return data;
    }

    public List<DynamicObject> getBaseDataDys() {
        return baseDataDys;
    }

    public void setBaseDataDys(List<DynamicObject> baseDataDys) {
        this.baseDataDys = baseDataDys;
    }
}
