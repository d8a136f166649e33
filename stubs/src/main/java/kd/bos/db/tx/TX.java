/* Stand-in of the platform, written from its callers here: opens a transaction on the store. */
package kd.bos.db.tx;

import kd.bos.orm.Store;

public class TX {
    public static TXHandle required() {
        Store.begin();
        return new TXHandle();
    }
}
