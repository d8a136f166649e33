/* Stand-in of the platform, written from its callers here: the entry import events' shared part: the form view and the one custom-params map. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.impt.common.plugin.ImportEventArgs;

public class EntryImportEventArgs extends ImportEventArgs {
    private final IFormView formView;

    public EntryImportEventArgs(IFormView formView, Map<String, Object> customParams) {
        super(customParams);
        this.formView = formView;
    }

    public IFormView getFormView() {
        return formView;
    }
}
