/* Stand-in of the platform, written from its callers here: loggers writing to standard error, "{}" filled with the arguments. */
package kd.bos.logging;

/**
 * Prints one line to standard error per call; the Throwable overloads keep only the exception's
 * toString, not the stack trace a platform logger writes.
 */
public class LogFactory {
    public static Log getLog(Class<?> type) {
        return getLog(type.getSimpleName());
    }

    public static Log getLog(String name) {
        return new Log() {
            public void info(String msg, Object... args) {
                write("INFO", msg, args);
            }

            public void warn(String msg, Object... args) {
                write("WARN", msg, args);
            }

            public void warn(String msg, Throwable t) {
                write("WARN", msg + " " + t, null);
            }

            public void error(String msg, Object... args) {
                write("ERROR", msg, args);
            }

            public void error(String msg, Throwable t) {
                write("ERROR", msg + " " + t, null);
            }

            private void write(String level, String msg, Object[] args) {
                StringBuilder sb = new StringBuilder(String.valueOf(msg));
                int i = 0;
                for (int at = sb.indexOf("{}"); args != null && at >= 0 && i < args.length; at = sb.indexOf("{}", at)) {
                    String v = String.valueOf(args[i++]);
                    sb.replace(at, at + 2, v);
                    at += v.length();
                }
                System.err.println("[" + level + "] " + name + " " + sb);
            }
        };
    }
}
