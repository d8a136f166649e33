/*
 * Collects validation messages. getErrMsgs returns the live list, and addErrMsg returns this so
 * that calls can be chained.
 */
package kd.hr.hom.common.entity;

import java.util.ArrayList;
import java.util.List;

/** 校验结果：错误信息列表，空则通过 */
public class DataDiv<T> {
    private final List<String> errMsgs = new ArrayList<>();

    public List<String> getErrMsgs() {
        return errMsgs;
    }

    public DataDiv<T> addErrMsg(String msg) {
        errMsgs.add(msg);
        return this;
    }
}
