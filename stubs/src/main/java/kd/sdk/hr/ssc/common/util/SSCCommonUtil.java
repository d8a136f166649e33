/* Stand-in of the platform, written from its callers here: shared-service helpers: whether a form was opened from the hstc app. */
package kd.sdk.hr.ssc.common.util;

import kd.bos.form.IFormView;

public class SSCCommonUtil {
    public static boolean showParameterAppIdIsHstc(IFormView view) {
        return view != null && "hstc".equals(view.getFormShowParameter().getAppId());
    }
}
