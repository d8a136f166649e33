/*
 * Keeps the locks in a static map in this JVM's memory, keyed by operation and data id, with the
 * holder's user id as the value.
 */
package kd.hr.hom.business.domain.service.impl.common;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

public class HomDataMutexServiceImpl implements IHomDataMutexService {

    public static final HomDataMutexServiceImpl INSTANCE = new HomDataMutexServiceImpl();

    /** 操作#数据id -> 持有人用户 id */
    private static final Map<String, Long> LOCKS = new ConcurrentHashMap<>();

    @Override
    public Long require(String dataId, String entity, String operationKey) {
        Long user = RequestContext.get().getCurrUserId();
        // putIfAbsent makes the check and the claim one atomic step. If user 7 takes save#100,
        // user 9 then gets 7 back, while user 7 asking again gets null.
        Long holder = LOCKS.putIfAbsent(operationKey + "#" + dataId, user);
        return holder == null || holder.equals(user) ? null : holder;
    }

    @Override
    public void release(String dataId, String entity, String operationKey) {
        // The two-argument remove deletes the entry only if the current user holds it, so a
        // release by another user leaves the lock in place.
        LOCKS.remove(operationKey + "#" + dataId, RequestContext.get().getCurrUserId());
    }
}
