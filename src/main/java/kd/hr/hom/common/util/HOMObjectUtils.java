/*
 * Treats null, whitespace-only text, empty collections, empty maps and zero-length arrays as
 * empty, and isNotEmpty is its negation.
 */
package kd.hr.hom.common.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/** 判空 */
public final class HOMObjectUtils {

    private HOMObjectUtils() {
    }

    public static boolean isEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        if (obj instanceof CharSequence) {
            return obj.toString().trim().isEmpty();
        }
        if (obj instanceof Collection) {
            return ((Collection<?>) obj).isEmpty();
        }
        if (obj instanceof Map) {
            return ((Map<?, ?>) obj).isEmpty();
        }
        // Any other type, such as a number or a date, is never empty, so 0 counts as filled.
        return obj.getClass().isArray() && Array.getLength(obj) == 0;
    }

    public static boolean isNotEmpty(Object obj) {
        return !isEmpty(obj);
    }
}
