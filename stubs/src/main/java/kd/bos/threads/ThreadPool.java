/* Stand-in of the platform, written from its callers here: a pool of worker threads. */
package kd.bos.threads;

public interface ThreadPool {
    void execute(Runnable task);
}
