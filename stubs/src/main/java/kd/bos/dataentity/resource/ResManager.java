/* Stand-in of the platform, written from its callers here: the translated-text lookup: the given text, formatted when arguments come. */
package kd.bos.dataentity.resource;

public class ResManager {
    public static String loadKDString(String text, String id, String project, Object... args) {
        return args == null || args.length == 0 ? text : String.format(text, args);
    }
}
