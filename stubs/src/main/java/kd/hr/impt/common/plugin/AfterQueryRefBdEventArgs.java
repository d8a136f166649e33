/* Stand-in of the platform, written from its callers here: the base data rows a column's look-up let through. */
package kd.hr.impt.common.plugin;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterQueryRefBdEventArgs extends ImportEventArgs {
    private final String baseDataName;
    private final boolean importInvoke;
    private DynamicObject[] datas;

    public AfterQueryRefBdEventArgs(Map<String, Object> customParams, String baseDataName, DynamicObject[] datas, boolean importInvoke) {
        super(customParams);
        this.baseDataName = baseDataName;
        this.datas = datas;
        this.importInvoke = importInvoke;
    }

    public String getBaseDataName() {
        return baseDataName;
    }

    public boolean isImportInvoke() {
        return importInvoke;
    }

    public DynamicObject[] getDatas() {
        return datas;
    }

    public void setDatas(DynamicObject[] datas) {
        this.datas = datas;
    }
}
