package kd.hr.hom.business.application.impl.onbrd;

import java.util.Date;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.property.FieldProp;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;

public class OnbrdConfirmAppServiceImpl implements IOnbrdConfirmAppService {

    public static final OnbrdConfirmAppServiceImpl INSTANCE = new OnbrdConfirmAppServiceImpl();

    @Override
    public void changeBoidToVid(DynamicObject onbrdBill) {
        Date effectDate = onbrdBill.getDate("effectdate");
        if (effectDate == null) {
            return;
        }
        for (IDataEntityProperty property : onbrdBill.getDynamicObjectType().getProperties().values()) {
            if (!(property instanceof FieldProp) || !"basedata".equals(((FieldProp) property).getType())) {
                continue;
            }
            String entity = ((FieldProp) property).getBaseEntityId();
            long boid = onbrdBill.getLong(property.getName());
            if (boid == 0L || !EntityMetadataCache.exists(entity)
                    || !EntityMetadataCache.getDataEntityType(entity).getProperties().containsKey("boid")) {
                continue;
            }
            // id 为 boid 的行是当前版本记录本身，不是版本（vid）
            for (DynamicObject version : new HRBaseServiceHelper(entity).query("id,bsed,bsled",
                    new QFilter[] {new QFilter("boid", "=", boid).and("id", "!=", boid)})) {
                Date bsed = version.getDate("bsed");
                Date bsled = version.getDate("bsled");
                if ((bsed == null || !bsed.after(effectDate)) && (bsled == null || !bsled.before(effectDate))) {
                    onbrdBill.set(property.getName(), version.getLong("id"));
                    break;
                }
            }
        }
    }
}
