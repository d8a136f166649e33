/*
 * Per-user lock on one operation over one data record. Call require before the operation and
 * release after it, from the same user's request.
 */
package kd.hr.hom.business.domain.service.common;

import kd.hr.hom.business.domain.service.impl.common.HomDataMutexServiceImpl;

/** 数据互斥锁：一条数据的一个操作同一时间只由一个用户持有 */
public interface IHomDataMutexService {

    /**
     * Returns the one shared implementation instance.
     */
    static IHomDataMutexService getInstance() {
        return HomDataMutexServiceImpl.INSTANCE;
    }

    /** 为当前用户加锁：成功（或已由当前用户持有）返回 null，否则返回持有人用户 id */
    Long require(String dataId, String entity, String operationKey);

    /** 释放当前用户持有的锁（与实体无关：锁按数据 id 与操作区分） */
    void release(String dataId, String entity, String operationKey);
}
