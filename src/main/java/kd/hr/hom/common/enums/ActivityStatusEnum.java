/*
 * Task statuses with the string stored in the status field: processing 1, completed 2, rejected 3.
 */
package kd.hr.hom.common.enums;

/** 活动任务状态（值与任务状态单选框一致） */
public enum ActivityStatusEnum {
    PROCESSING("1"), COMPLETED("2"), REJECTED("3");

    private final String value;

    ActivityStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
