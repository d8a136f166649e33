/* Stand-in of the platform, written from its callers here: the base data rows an entry column's look-up let through. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;

public class AfterQueryRefBdEventArgs extends EntryImportEventArgs {
    private DynamicObject[] datas;

    public AfterQueryRefBdEventArgs(IFormView view, Map<String, Object> customParams, String fieldId, String baseDataName, DynamicObject[] datas) {
        super(view, customParams);
        this.datas = datas;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }
}
