/* Stand-in of the platform, written from its callers here: the base data rows an entry column's look-up let through. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class AfterQueryRefBdEventArgs extends EntryImportEventArgs {
    private final String fieldId;
    private final String baseDataName;
    private DynamicObject[] datas;

    public AfterQueryRefBdEventArgs(IFormView view, Map<String, Object> customParams, String fieldId, String baseDataName, DynamicObject[] datas) {
        super(view, customParams);
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.datas = datas;
    }

    public String getFieldId() {
        return fieldId;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }

    public void setDatas(DynamicObject[] datas) {
        this.datas = datas;
    }
}
