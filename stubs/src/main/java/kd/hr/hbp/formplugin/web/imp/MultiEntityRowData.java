/* Stand-in of the platform, written from its callers here: one data entity of a multi-entity import handed to a business validator, with its row number and logger. */
package kd.hr.hbp.formplugin.web.imp;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.plugin.ImportLogger;

public class MultiEntityRowData {
    private final String opType;
    private final ImportLogger logger;
    private DynamicObject opEntity;
    private String mainEntity;
    private Integer rownum;

    /** Only the operation type ("new") and the logger are used here; the other arguments are passed as null. */
    public MultiEntityRowData(Object rowData, Object entityType, String opType, ImportLogger logger, Object oldEntity, Object extra) {
        this.opType = opType;
        this.logger = logger;
    }

    public String getOpType() {
        return opType;
    }

    public ImportLogger getLogger() {
        return logger;
    }

    public DynamicObject getOpEntity() {
        return opEntity;
    }

    public void setOpEntity(DynamicObject opEntity) {
        this.opEntity = opEntity;
    }

    public String getMainEntity() {
        return mainEntity;
    }

    public void setMainEntity(String mainEntity) {
        this.mainEntity = mainEntity;
    }

    public Integer getRownum() {
        return rownum;
    }

    public void setRownum(Integer rownum) {
        this.rownum = rownum;
    }
}
