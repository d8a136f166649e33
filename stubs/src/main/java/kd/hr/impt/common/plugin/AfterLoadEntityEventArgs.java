/* Stand-in of the platform, written from its callers here: the stored entities the rows update, one array per entity. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

public class AfterLoadEntityEventArgs extends ImportEventArgs {
    private final List<DynamicObject[]> listDys;

    public AfterLoadEntityEventArgs(Map<String, Object> customParams, List<DynamicObject[]> listDys) {
        super(customParams);
        this.listDys = listDys;
    }

    public List<DynamicObject[]> getListDys() {
        return listDys;
    }
}
