/* Stand-in of the platform, written from its callers here: a logger. */
package kd.bos.logging;

public interface Log {
    void info(String msg, Object... args);

    void warn(String msg, Object... args);

    void warn(String msg, Throwable t);

    void error(String msg, Object... args);

    void error(String msg, Throwable t);
}
