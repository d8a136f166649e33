/* Stand-in of the platform, written from its callers here: the validator slots of the multi-sheet import. */
package kd.hr.impt.common.enu;

public enum ValidatorEnum {
    EXISTS_VALIDATOR, CUSTOM_VALIDATOR
}
