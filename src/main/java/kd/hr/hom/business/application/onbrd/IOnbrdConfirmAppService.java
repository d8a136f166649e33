/*
 * Access point for onboarding confirmation; getInstance returns the shared
 * OnbrdConfirmAppServiceImpl instance, which repoints a bill's versioned references.
 */
package kd.hr.hom.business.application.onbrd;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.application.impl.onbrd.OnbrdConfirmAppServiceImpl;

/** 入职确认 */
public interface IOnbrdConfirmAppService {

    static IOnbrdConfirmAppService getInstance() {
        return OnbrdConfirmAppServiceImpl.INSTANCE;
    }

    /**
     * 把入职单上引用版本化基础资料（有 boid、bsed、bsled）的字段从 boid 改为生效日期所在版本的 id；
     * 生效日期不在任何版本内的字段保持原值。
     */
    void changeBoidToVid(DynamicObject onbrdBill);
}
