/*
 * Saves, queries and deletes candidates in hcf_candidate and the data attached to them, keyed by
 * candidate number or id.
 */
package kd.hr.hom.business.domain.service.hcf;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.hcf.HcfDataDomainService;

/** 候选人（hcf）数据 */
public interface IHcfDataDomainService {

    /**
     * Unlike the other services, each call creates a new instance. The implementation has no
     * fields, so any instance serves.
     */
    static IHcfDataDomainService getInstance() {
        return new HcfDataDomainService();
    }

    /** 以新 id 保存候选人，按编号返回 */
    Map<String, DynamicObject> saveCandidate(DynamicObject[] candidates);

    /** 已存的候选人，按编号 */
    Map<String, DynamicObject> queryCandidate(String fields, QFilter[] filters);

    /** 删除挂在这些候选人下的 entity 数据 */
    void deleteHcfAttachedData(String entity, List<Long> candidateIds);

    /**
     * Deletes rows of the entity by primary key; an empty set does nothing.
     */
    void deleteByIds(Set<Long> ids, String entity);
}
