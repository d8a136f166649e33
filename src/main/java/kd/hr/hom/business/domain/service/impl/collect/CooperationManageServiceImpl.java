/*
 * Reads task records from hom_activehandle, the same entity the activity handling service loads,
 * with only the fields the caller names.
 */
package kd.hr.hom.business.domain.service.impl.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.business.domain.service.collect.ICooperationManageService;
import kd.hr.hom.common.util.HOMObjectUtils;

public class CooperationManageServiceImpl implements ICooperationManageService {

    public static final CooperationManageServiceImpl INSTANCE = new CooperationManageServiceImpl();
    /** 活动任务记录，即办理详情表单的数据 */
    public static final String TASK_ENTITY = "hom_activehandle";

    @Override
    public DynamicObject queryCooperationById(String fields, Long id) {
        // A null id returns null without touching the database.
        if (id == null) {
            return null;
        }
        return new HRBaseServiceHelper(TASK_ENTITY).queryOne(fields, id);
    }
}
