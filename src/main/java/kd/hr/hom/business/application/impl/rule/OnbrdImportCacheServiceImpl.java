/*
 * Keeps the ids of candidates created during an import in the hom_onbrdimport app cache, keyed by
 * the current request id, so a put and a later get in the same request see the same list.
 */
package kd.hr.hom.business.application.impl.rule;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hbp.common.cache.IHRAppCache;
import kd.hr.hom.business.application.rule.IOnbrdImportCacheService;

public class OnbrdImportCacheServiceImpl implements IOnbrdImportCacheService {

    public static final OnbrdImportCacheServiceImpl INSTANCE = new OnbrdImportCacheServiceImpl();

    private static IHRAppCache cache() {
        return HRAppCache.get("hom_onbrdimport");
    }

    private static String key() {
        return "newCandidateIds_" + RequestContext.get().getRequestId();
    }

    @Override
    public void putNewCandidateIdsToCache(Set<Long> candidateIds) {
        // Stored as a list; the order follows the iteration order of the given set.
        cache().put(key(), new ArrayList<>(candidateIds));
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Long> getCurrentNewCandidateIds() {
        List<Long> ids = cache().get(key(), List.class);
        // When nothing is cached for this request, a new empty list is returned.
        return ids == null ? new ArrayList<>() : ids;
    }
}
