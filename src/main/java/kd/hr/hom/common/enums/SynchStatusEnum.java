/*
 * Single sync status constant for success, stored as the string 1.
 */
package kd.hr.hom.common.enums;

/** 入职单同步状态 synchstatus */
public enum SynchStatusEnum {
    SYNCH_SUCCESS("1");

    private final String value;

    SynchStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
