/*
 * Dropdown codes for apositiontype: standard position 0, position 1 and job 2, exposed through
 * getValue.
 */
package kd.hr.hom.common.enums;

/** 用工形式 apositiontype 的下拉值 */
public enum PositionTypeEnum {
    POSITIONTYPE_STDPOSITION("0"), POSITIONTYPE_POSITION("1"), POSITIONTYPE_JOB("2");

    private final String value;

    PositionTypeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
