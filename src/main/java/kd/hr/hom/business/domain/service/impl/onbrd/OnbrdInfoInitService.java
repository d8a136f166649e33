/*
 * Maps onboarding records to the business unit of their admin org in three steps. It collects the
 * distinct aadminorg ids, queries haos_adminorghr once for each org's org field, and then looks up
 * each record in that result.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdInfoInitService;

public class OnbrdInfoInitService implements IOnbrdInfoInitService {

    @Override
    public Map<Long, Long> getHRBuOrgMap(DynamicObject[] onbrdInfos) {
        Map<Long, Long> result = new HashMap<>();
        // Zero ids, which mean no admin org, are dropped before the query; if none remain, the
        // result is empty.
        Set<Long> orgIds = Stream.of(onbrdInfos).map(info -> info.getLong("aadminorg.id")).filter(id -> id != 0L)
                .collect(Collectors.toSet());
        if (orgIds.isEmpty()) {
            return result;
        }
        Map<Long, Long> orgToBu = new HashMap<>();
        for (DynamicObject org : new HRBaseServiceHelper("haos_adminorghr").query("id,org",
                new QFilter[] {new QFilter("id", "in", orgIds)})) {
            orgToBu.put(org.getLong("id"), org.getLong("org.id"));
        }
        for (DynamicObject info : onbrdInfos) {
            Long buId = orgToBu.get(info.getLong("aadminorg.id"));
            // Records whose org was not found, or whose org has no business unit, are left out.
            if (buId != null && buId != 0L) {
                result.put(info.getLong("id"), buId);
            }
        }
        return result;
    }
}
