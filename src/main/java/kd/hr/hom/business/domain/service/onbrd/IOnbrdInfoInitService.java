package kd.hr.hom.business.domain.service.onbrd;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;

/** 入职信息初始化 */
public interface IOnbrdInfoInitService {

    /** 入职记录 id -> 其行政组织所属的 HR 业务单元 id（无则不在结果中） */
    Map<Long, Long> getHRBuOrgMap(DynamicObject[] onbrdInfos);
}
