/*
 * Single view type constant, routine, stored as code 1 and read through getCode.
 */
package kd.hr.hom.common.enums;

/** 入职视图类型 viewtype */
public enum ViewTypeEnum {
    ROUTINE("1");

    private final String code;

    ViewTypeEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
