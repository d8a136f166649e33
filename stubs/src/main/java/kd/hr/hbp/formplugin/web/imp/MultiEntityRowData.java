/* Stand-in of the platform, written from its callers here: one data entity of a multi-entity import handed to a business validator, with its row number. */
package kd.hr.hbp.formplugin.web.imp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

public class MultiEntityRowData {
    private DynamicObject opEntity;
    private Integer rownum;

    /** The arguments are not kept; the operation type ("new") and the logger are passed, the others as null. */
    public MultiEntityRowData(Object rowData, Object entityType, String opType, ImportLogger logger, Object oldEntity, Object extra) {
    }

    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public void setOpEntity(DynamicObject opEntity) {
        this.opEntity = opEntity;
    }

    public void setMainEntity(String mainEntity) {
    }

    public Integer getRownum() {
        return rownum;
    }

    public void setRownum(Integer rownum) {
        this.rownum = rownum;
    }
}
