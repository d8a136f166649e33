/* Stand-in of the platform, written from its callers here: the rows about to be written to the form's entry. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeBackFillDataEventArgs extends EntryImportEventArgs {
    private final List<ImportBillData> rowData;

    public BeforeBackFillDataEventArgs(IFormView view, Map<String, Object> customParams, List<ImportBillData> rowData) {
        super(view, customParams);
        this.rowData = rowData;
    }

    public List<ImportBillData> getRowData() {
        return rowData;
    }
}
