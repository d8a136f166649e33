/* Stand-in of the platform, written from its callers here: collection checks. */
package kd.hr.hbp.common.util;

import java.util.Collection;

import kd.bos.util.CollectionUtils;

public class HRCollUtil {
    public static boolean isEmpty(Collection<?> c) {
        return CollectionUtils.isEmpty(c);
    }

    public static boolean isNotEmpty(Collection<?> c) {
        return CollectionUtils.isNotEmpty(c);
    }
}
