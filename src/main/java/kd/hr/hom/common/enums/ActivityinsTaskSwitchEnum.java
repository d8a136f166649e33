/*
 * Single constant that exposes the task switch value 3 through getValue.
 */
package kd.hr.hom.common.enums;

/** 活动实例任务开关：3 为不允许打回 */
public enum ActivityinsTaskSwitchEnum {
    STR_THREE("3");

    private final String value;

    ActivityinsTaskSwitchEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
