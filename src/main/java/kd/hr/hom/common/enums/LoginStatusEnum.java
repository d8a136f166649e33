/*
 * Single login status constant whose stored value is 1, read through getValue.
 */
package kd.hr.hom.common.enums;

/** 入职邀请登录状态 */
public enum LoginStatusEnum {
    HAS_LOGIN("1");

    private final String value;

    LoginStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
