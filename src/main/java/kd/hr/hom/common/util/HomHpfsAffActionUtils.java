/*
 * Looks up the matching effect-action id between the old and new systems in one pair table, with
 * both directions sharing one query helper that only swaps the source and target columns.
 */
package kd.hr.hom.common.util;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/** 新旧异动体系系统预置生效行为的对应关系，保存在 hom_affactionpair（oldaffaction / newaffaction） */
public final class HomHpfsAffActionUtils {

    private static final String PAIR_ENTITY = "hom_affactionpair";

    private HomHpfsAffActionUtils() {
    }

    /** 旧体系生效行为对应的新体系生效行为；无对应时原样返回 */
    public static Long getNewAffActionId(Long oldAffActionId) {
        return pair("oldaffaction", "newaffaction", oldAffActionId);
    }

    /** 新体系生效行为对应的旧体系生效行为；无对应时原样返回 */
    public static Long getOldAffActionId(Long newAffActionId) {
        return pair("newaffaction", "oldaffaction", newAffActionId);
    }

    private static Long pair(String from, String to, Long id) {
        if (id == null) {
            return null;
        }
        // Only the target column is loaded, filtered on the source column equal to the given id.
        DynamicObject row = new HRBaseServiceHelper(PAIR_ENTITY).queryOne(to, new QFilter[] {new QFilter(from, "=", id)});
        // A missing row and a stored id of 0 both count as no mapping, so the input comes back:
        // old id 5 with no pair returns 5.
        long pairId = row == null ? 0L : row.getLong(to);
        return pairId == 0L ? id : pairId;
    }
}
