/*
 * Reads activity task records by id through one shared implementation. The caller names the fields
 * to load, and a null id yields null.
 */
package kd.hr.hom.business.domain.service.collect;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.collect.CooperationManageServiceImpl;

/** 协作（活动任务）记录 */
public interface ICooperationManageService {

    static ICooperationManageService getInstance() {
        return CooperationManageServiceImpl.INSTANCE;
    }

    /** 按 id 取任务记录（onbrdid 入职单、activity 活动随行加载），无则 null */
    DynamicObject queryCooperationById(String fields, Long id);
}
