/* Stand-in of the platform, written from its callers here: hands out new long ids. */
package kd.bos.orm;

import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;

public class ORM {
    private static final AtomicLong NEXT = new AtomicLong(100001L);

    public static ORM create() {
        return new ORM();
    }

    public long genLongId(String entity) {
        return NEXT.getAndIncrement();
    }

    public long[] genLongIds(String entity, int count) {
        long[] ids = new long[count];
        for (int i = 0; i < count; i++) {
            ids[i] = genLongId(entity);
        }
        return ids;
    }

    /** Keeps new ids above an id stored from outside. */
    static void seen(Object id) {
        if (id instanceof Long && (Long) id < 1_000_000_000L) {
            NEXT.accumulateAndGet((Long) id + 1, Math::max);
        }
    }
}
