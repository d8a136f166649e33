/* Stand-in of the platform, written from its callers here: the plug-in registers validators by slot before they run. */
package kd.hr.impt.common.plugin;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.hr.impt.common.enu.ValidatorEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

public class BeforeInitValidatorEventArgs extends ImportEventArgs {
    private final Map<ValidatorEnum, AbstractValidateHandler> validators = new LinkedHashMap<>();

    public BeforeInitValidatorEventArgs(Map<String, Object> customParams) {
        super(customParams);
    }

    public void setValidator(ValidatorEnum slot, AbstractValidateHandler handler) {
        validators.put(slot, handler);
    }

    public Map<ValidatorEnum, AbstractValidateHandler> getValidators() {
        return validators;
    }
}
