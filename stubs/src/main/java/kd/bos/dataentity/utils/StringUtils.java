/* Stand-in of the platform, written from its callers here: string checks, the same as HRStringUtils. */
package kd.bos.dataentity.utils;

import kd.hr.hbp.common.util.HRStringUtils;

public class StringUtils extends HRStringUtils {
}
