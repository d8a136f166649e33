/*
 * Queries the base data that onboarding needs: the company of each admin org, the level and grade
 * ranges of each job, the enabled change actions whose bill source includes the onboarding bill,
 * and any single record by entity and id.
 */
package kd.hr.hom.business.domain.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hom.business.domain.service.impl.common.BaseDataDomainServiceImpl;

/** 入职用到的基础资料 */
public interface IBaseDataDomainService {

    static IBaseDataDomainService getInstance() {
        return BaseDataDomainServiceImpl.INSTANCE;
    }

    /** 行政组织 id -> 其任职公司 id（无公司的组织不在结果中） */
    Map<Long, Long> getCompanyMapWithAdminorgByRPC(List<Long> adminOrgIds);

    /**
     * 职位 id -> {joblevelScmid, jobgradeScmid, joblevelRanges, jobgradeRanges}：职位的职级、职等方案，
     * 以及方案内介于职位最低、最高之间的职级、职等。
     */
    Map<Long, Map<String, Object>> getJobLevelGradeRangeInfoByJobIds(List<Long> jobIds);

    /** 已启用、单据来源含入职单（hom_onbrdinfo）的生效行为 id */
    List<Long> getChgActionIdsByHomMetadata();

    /**
     * Loads one record of the given entity with the listed fields; a null id gives null.
     */
    DynamicObject getBaseDataInfoById(String entity, Long id, String fields);
}
