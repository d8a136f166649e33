/*
 * Onboarding status values in order: waiting to start 1, waiting to onboard 2, onboarded 3.
 */
package kd.hr.hom.common.enums;

/** 入职状态 enrollstatus */
public enum OnbrdStatusEnum {
    WAIT_START("1"), WAIT_ONBRD("2"), HAS_ONBRD("3");

    private final String value;

    OnbrdStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
