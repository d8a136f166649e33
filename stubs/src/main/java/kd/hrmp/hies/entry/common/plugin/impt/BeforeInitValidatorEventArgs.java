/* Stand-in of the platform, written from its callers here: the plug-in registers the entry import's validators by slot. */
package kd.hrmp.hies.entry.common.plugin.impt;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.hr.impt.core.validate.AbstractValidateHandler;
import kd.hrmp.hies.entry.common.enu.EntryValidatorEnum;

public class BeforeInitValidatorEventArgs extends EntryImportEventArgs {
    private final Map<EntryValidatorEnum, AbstractValidateHandler> validators = new LinkedHashMap<>();

    public BeforeInitValidatorEventArgs(IFormView view, Map<String, Object> customParams) {
        super(view, customParams);
    }

    public void setValidator(EntryValidatorEnum slot, AbstractValidateHandler handler) {
        validators.put(slot, handler);
    }

    public Map<EntryValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }
}
