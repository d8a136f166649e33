/* Stand-in of the platform, written from its callers here: the validator slots of the entry import. */
package kd.hrmp.hies.entry.common.enu;

public enum EntryValidatorEnum {
    CUSTOM_VALIDATOR
}
