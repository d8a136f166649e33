/* Stand-in of the platform, written from its callers here: before an entry base data column is looked up: its field and filters. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.orm.query.QFilter;

public class BeforeQueryRefBdEventArgs extends EntryImportEventArgs {
    private final String fieldId;
    private QFilter[] filters;

    public BeforeQueryRefBdEventArgs(IFormView view, Map<String, Object> customParams, String fieldId, String baseDataName, QFilter[] filters) {
        super(view, customParams);
        this.fieldId = fieldId;
        this.filters = filters;
    }

    public String getFieldId() {
        return fieldId;
    }

    public QFilter[] getFilters() {
        return filters;
    }

    public void setFilters(QFilter[] filters) {
        this.filters = filters;
    }
}
