/* Stand-in of the platform, written from its callers here: before a base data column is looked up: its filters and the rows' source conditions. */
package kd.hr.impt.common.plugin;

import java.util.List;
import java.util.Map;

import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends ImportEventArgs {
    private final String fieldId;
    private final String baseDataName;
    private final List<Map<String, Object>> sourceCondition;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(Map<String, Object> customParams, String fieldId, String baseDataName,
                                     List<Map<String, Object>> sourceCondition, QFilter[] filters) {
        super(customParams);
        this.fieldId = fieldId;
        this.baseDataName = baseDataName;
        this.sourceCondition = sourceCondition;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    /** The referenced base data entity. */
    public String getBaseDataName() {
        return baseDataName;
    }

    /** One map per row: "val" {number|name: value} and "data" the row's ImportBillData. */
    public List<Map<String, Object>> getSourceCondition() {
        return sourceCondition;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
