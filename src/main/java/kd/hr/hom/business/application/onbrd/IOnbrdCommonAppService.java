/*
 * Access point for duplicate-value checks on onboarding records; getInstance returns the shared
 * OnbrdCommonAppServiceImpl instance, which does the grouping and the hom_onbrdbill query.
 */
package kd.hr.hom.business.application.onbrd;

import java.util.List;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.impl.onbrd.OnbrdCommonAppServiceImpl;

/** 入职公共服务 */
public interface IOnbrdCommonAppService {

    static IOnbrdCommonAppService getInstance() {
        return OnbrdCommonAppServiceImpl.INSTANCE;
    }

    /** 任一字段的值与列表中另一条记录或已存的入职单相同的记录 */
    Set<DynamicObject> validSameFieldByHomForPre(List<String> fields, List<DynamicObject> onbrdInfos);
}
