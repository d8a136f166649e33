/* Stand-in of the platform, written from its callers here: a transaction that rolls the store back when marked. */
package kd.bos.db.tx;

import kd.bos.orm.Store;

public class TXHandle implements AutoCloseable {
    private boolean rollback;
    private boolean closed;

    public void markRollback() {
        rollback = true;
    }

    @Override
    public void close() {
        if (!closed) {
            closed = true;
            Store.end(rollback);
        }
    }
}
