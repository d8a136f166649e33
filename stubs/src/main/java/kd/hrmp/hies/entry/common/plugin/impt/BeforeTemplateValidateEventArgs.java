/* Stand-in of the platform, written from its callers here: before the rows' columns are checked against the entry. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class BeforeTemplateValidateEventArgs extends EntryImportEventArgs {
    private List<String> ignoreValidateField = new ArrayList<>();

    public BeforeTemplateValidateEventArgs(IFormView view, Map<String, Object> customParams) {
        super(view, customParams);
    }

    public List<String> getIgnoreValidateField() {
        return ignoreValidateField;
    }

    public void setIgnoreValidateField(List<String> fields) {
        this.ignoreValidateField = fields == null ? new ArrayList<>() : fields;
    }
}
