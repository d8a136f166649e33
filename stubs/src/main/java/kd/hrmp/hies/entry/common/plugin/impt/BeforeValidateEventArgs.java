/* Stand-in of the platform, written from its callers here: the rows around the entry import's validation. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.impt.common.dto.ImportBillData;

public class BeforeValidateEventArgs extends EntryImportEventArgs {
    private final List<ImportBillData> billDatas;

    public BeforeValidateEventArgs(IFormView view, Map<String, Object> customParams, List<ImportBillData> billDatas) {
        super(view, customParams);
        this.billDatas = billDatas;
    }

    public List<ImportBillData> getBillDatas() {
        return billDatas;
    }
}
