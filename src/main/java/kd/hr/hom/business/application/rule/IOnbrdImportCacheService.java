/*
 * Remembers which candidates the current import created, so that later steps can find them again.
 * The implementation is reached through getInstance.
 */
package kd.hr.hom.business.application.rule;

import java.util.List;
import java.util.Set;

import kd.hr.hom.business.application.impl.rule.OnbrdImportCacheServiceImpl;

/** 入职导入缓存：本次导入新建的候选人 */
public interface IOnbrdImportCacheService {

    /**
     * Each call returns the same shared instance that the implementation class holds.
     */
    static IOnbrdImportCacheService getInstance() {
        return OnbrdImportCacheServiceImpl.INSTANCE;
    }

    /** 记下本次导入新建的候选人（替换当前用户上一次导入记下的） */
    void putNewCandidateIdsToCache(Set<Long> candidateIds);

    /**
     * Reads back the ids last stored through putNewCandidateIdsToCache.
     */
    List<Long> getCurrentNewCandidateIds();
}
