/*
 * Reads and writes candidates in hcf_candidate and rows of entities attached to candidates.
 * saveCandidate assigns fresh ids and returns the saved objects by number. queryCandidate returns
 * stored candidates by number. The delete methods remove attached rows by candidate id, or any
 * rows by primary key.
 */
package kd.hr.hom.business.domain.service.impl.hcf;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.ORM;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.hcf.IHcfDataDomainService;

public class HcfDataDomainService implements IHcfDataDomainService {

    private static final String CANDIDATE = "hcf_candidate";

    @Override
    public Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates) {
        // One id is generated for every candidate up front, even for candidates that already have
        // one; ids[i] is used only when candidate i has id 0.
        long[] ids = ORM.create().genLongIds(CANDIDATE, candidates.length);
        Map<String, DynamicObject> result = new LinkedHashMap<>();
        for (int i = 0; i < candidates.length; i++) {
            if (candidates[i].getLong("id") == 0L) {
                candidates[i].set("id", ids[i]);
            }
            // The result keeps input order. Candidates that share a number keep only the last one
            // in the map, although all of them are saved.
            result.put(candidates[i].getString("number"), candidates[i]);
        }
        new HRBaseServiceHelper(CANDIDATE).save(candidates);
        return result;
    }

    @Override
    public Map<String, DynamicObject> queryCandidate(String fields, QFilter[] filters) {
        // id and number are always selected first, and blank or repeated fields are dropped. For
        // example, " name, ,id" becomes id,number,name.
        Set<String> select = new LinkedHashSet<>(List.of("id", "number"));
        for (String field : fields.split(",")) {
            if (!field.isBlank()) {
                select.add(field.trim());
            }
        }
        Map<String, DynamicObject> result = new LinkedHashMap<>();
        for (DynamicObject candidate : new HRBaseServiceHelper(CANDIDATE).query(String.join(",", select), filters)) {
            // The map keeps query order, and a repeated number keeps the last row.
            result.put(candidate.getString("number"), candidate);
        }
        return result;
    }

    @Override
    public void deleteHcfAttachedData(String entity, List<Long> candidateIds) {
        // An empty list skips the delete.
        if (!candidateIds.isEmpty()) {
            new HRBaseServiceHelper(entity).deleteByFilter(new QFilter[] {new QFilter("candidate", "in", candidateIds)});
        }
    }

    @Override
    public void deleteByIds(Set<Long> ids, String entity) {
        if (!ids.isEmpty()) {
            new HRBaseServiceHelper(entity).delete(ids.toArray());
        }
    }
}
