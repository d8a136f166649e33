/* Stand-in of the platform, written from its callers here: the rows have been written to the form's entry. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.IFormView;

public class AfterBackFillDataEventArgs extends EntryImportEventArgs {
    public AfterBackFillDataEventArgs(IFormView view, Map<String, Object> customParams) {
        super(view, customParams);
    }

    public IDataModel getDataModel() {
        return getFormView().getModel();
    }
}
