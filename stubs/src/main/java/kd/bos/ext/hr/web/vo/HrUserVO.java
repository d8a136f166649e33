/* Stand-in of the platform, written from its callers here: the HR user of the session and its login client type. */
package kd.bos.ext.hr.web.vo;

public class HrUserVO {
    private String loginClientType;

    public HrUserVO() {
    }

    public HrUserVO(String loginClientType) {
        this.loginClientType = loginClientType;
    }

    public String getLoginClientType() {
        return loginClientType;
    }
}
