/* Stand-in of the platform, written from its callers here: before an entry import template is built. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

public class BeforeCreateTemplateEventArgs extends EntryImportEventArgs {
    private Map<String, String> f7formatCfg = new HashMap<>();

    public BeforeCreateTemplateEventArgs(IFormView view, Map<String, Object> customParams, String tplType) {
        super(view, customParams);
    }

    public Map<String, String> getF7formatCfg() {
        return f7formatCfg;
    }

    public void setF7formatCfg(Map<String, String> cfg) {
        this.f7formatCfg = cfg == null ? new HashMap<>() : cfg;
    }
}
