/* Stand-in of the platform, written from its callers here: reading a custom parameter as a long. */
package kd.hr.hbp.common.util;

public class HRJSONUtils {
    /** A number, or a numeric text; 0 for null, blank or anything else. */
    public static Long getLongValOfCustomParam(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        try {
            return value == null ? 0L : Long.parseLong(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }
}
