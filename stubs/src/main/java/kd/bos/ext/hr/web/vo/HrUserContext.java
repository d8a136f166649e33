/* Stand-in of the platform, written from its callers here: the process-wide HR user context (null when none is set). */
package kd.bos.ext.hr.web.vo;

public class HrUserContext {
    private static volatile HrUserVO current;

    public static HrUserVO get() {
        return current;
    }

    public static void set(HrUserVO vo) {
        current = vo;
    }
}
