/*
 * Repoints the bill's versioned references to the version valid on its effect date. For each of
 * the five fields it reads the referenced entity from the field's metadata, loads that entity's
 * rows with the same boid except the boid row itself, and keeps the first row whose bsed to bsled
 * range contains the date. When no row matches, the field keeps its boid.
 */
package kd.hr.hom.business.application.impl.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;

public class OnbrdConfirmAppServiceImpl implements IOnbrdConfirmAppService {

    public static final OnbrdConfirmAppServiceImpl INSTANCE = new OnbrdConfirmAppServiceImpl();

    @Override
    public void changeBoidToVid(DynamicObject onbrdBill) {
        Date effectDate = onbrdBill.getDate("effectdate");
        // Without an effect date, nothing changes.
        if (effectDate == null) {
            return;
        }
        // 只有这五个引用带版本
        for (String field : new String[] {"aadminorg", "acompany", "aposition", "stdposition", "ajob"}) {
            String entity = ((FieldProp) onbrdBill.getDynamicObjectType().getProperties().get(field)).getBaseEntityId();
            long boid = onbrdBill.getLong(field);
            // An empty reference, id 0, is skipped.
            if (boid == 0L) {
                continue;
            }
            // id 为 boid 的行是当前版本记录本身，不是版本（vid）
            for (DynamicObject version : new HRBaseServiceHelper(entity).query("id,bsed,bsled",
                    new QFilter[] {new QFilter("boid", "=", boid).and("id", "!=", boid)})) {
                Date bsed = version.getDate("bsed");
                Date bsled = version.getDate("bsled");
                // Both ends are inclusive and open when null; bsed on day 1 and bsled on day 30
                // match an effect date of day 1 or of day 30.
                if ((bsed == null || !bsed.after(effectDate)) && (bsled == null || !bsled.before(effectDate))) {
                    onbrdBill.set(field, version.getLong("id"));
                    break;
                }
            }
        }
    }
}
