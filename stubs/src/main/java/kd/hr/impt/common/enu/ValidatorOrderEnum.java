/* Stand-in of the platform, written from its callers here: whether a validator runs before or after the base data look-ups. */
package kd.hr.impt.common.enu;

public enum ValidatorOrderEnum {
    BEFORE, AFTER
}
