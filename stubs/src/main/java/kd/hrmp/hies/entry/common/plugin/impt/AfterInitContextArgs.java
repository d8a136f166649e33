/* Stand-in of the platform, written from its callers here: the entry import's context: ignored fields, unique fields, base data column format. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;

public class AfterInitContextArgs extends EntryImportEventArgs {
    private List<String> ignoreValidateField = new ArrayList<>();
    private List<String> uniqueFields = new ArrayList<>();
    private Map<String, String> f7formatCfg = new HashMap<>();

    public AfterInitContextArgs(IFormView view, Map<String, Object> customParams) {
        super(view, customParams);
    }

    public List<String> getIgnoreValidateField() {
        return ignoreValidateField;
    }

    public void setIgnoreValidateField(List<String> fields) {
        this.ignoreValidateField = fields == null ? new ArrayList<>() : fields;
    }

    public List<String> getUniqueFields() {
        return uniqueFields;
    }

    public void setUniqueFields(List<String> fields) {
        this.uniqueFields = fields == null ? new ArrayList<>() : fields;
    }

    /** Field -> the base data property its column holds (number unless set). */
    public Map<String, String> getF7formatCfg() {
        return f7formatCfg;
    }

    public void setF7formatCfg(Map<String, String> cfg) {
        this.f7formatCfg = cfg == null ? new HashMap<>() : cfg;
    }
}
