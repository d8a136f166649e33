/*
 * Finds onboarding records whose value in any of the given fields repeats, either within the list
 * or in stored hom_onbrdbill rows. Values are grouped per field after trimming. Groups with more
 * than one record are added, then the records whose value also appears on a stored bill. The
 * result holds each record once, in first-found order.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.onbrd.IOnbrdCommonAppService;

public class OnbrdCommonAppServiceImpl implements IOnbrdCommonAppService {

    public static final OnbrdCommonAppServiceImpl INSTANCE = new OnbrdCommonAppServiceImpl();

    @Override
    public Set<DynamicObject> validSameFieldByHomForPre(List<String> fields, List<DynamicObject> onbrdInfos) {
        Set<DynamicObject> result = new LinkedHashSet<>();
        HRBaseServiceHelper billHelper = new HRBaseServiceHelper("hom_onbrdbill");
        for (String field : fields) {
            Map<String, List<DynamicObject>> byValue = new LinkedHashMap<>();
            for (DynamicObject info : onbrdInfos) {
                String value = info.getString(field);
                if (HRStringUtils.isNotEmpty(value)) {
                    // Trimmed, so " A1" and "A1" count as the same value.
                    byValue.computeIfAbsent(value.trim(), key -> new ArrayList<>()).add(info);
                }
            }
            if (byValue.isEmpty()) {
                continue;
            }
            // A value shared by two records in the list flags both of them.
            byValue.values().stream().filter(list -> list.size() > 1).forEach(result::addAll);
            for (DynamicObject stored : billHelper.query(field,
                    new QFilter[] {new QFilter(field, "in", new ArrayList<>(byValue.keySet()))})) {
                // Stored values are trimmed before the lookup so that they match the trimmed
                // grouping keys.
                List<DynamicObject> same = byValue.get(stored.getString(field).trim());
                if (same != null) {
                    result.addAll(same);
                }
            }
        }
        return result;
    }
}
