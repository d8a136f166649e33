/*
 * Query, save, validation and delete helpers for onboarding bills in hom_onbrdbill. Each call
 * builds a fresh helper for the entity, so the class keeps no state beyond its shared instance.
 */
package kd.hr.hom.business.domain.service.impl.onbrd;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;
import kd.hr.hom.common.entity.DataDiv;
import kd.hr.hom.common.util.HOMObjectUtils;

public class OnbrdBillDomainServiceImpl implements IOnbrdBillDomainService {

    public static final OnbrdBillDomainServiceImpl INSTANCE = new OnbrdBillDomainServiceImpl();
    private static final String ENTITY = "hom_onbrdbill";

    private static HRBaseServiceHelper helper() {
        return new HRBaseServiceHelper(ENTITY);
    }

    @Override
    public DynamicObject[] findOnbrdBills(String properties, QFilter[] filters) {
        return helper().query(properties, filters);
    }

    @Override
    public DynamicObject findOnbrdBill(String properties, QFilter[] filters) {
        // id is put in front of the requested properties so that the returned record always
        // carries its primary key.
        return helper().queryOne("id," + properties, filters);
    }

    @Override
    public void saveOnbrdBillInfos(DynamicObject[] onbrdBills) {
        helper().save(onbrdBills);
    }

    @Override
    public DataDiv<Object> validateImportCadreInfo(boolean isCadre, JSONObject cadreType, String appDispatchNum) {
        DataDiv<Object> dataDiv = new DataDiv<>();
        // Rows that are not cadres pass with an empty error list.
        if (!isCadre) {
            return dataDiv;
        }
        // The two checks run independently, so a row missing both fields gets two messages.
        if (cadreType == null || cadreType.isEmpty()) {
            dataDiv.addErrMsg(ResManager.loadKDString("是否干部为“是”时，干部类型必填;", "OnbrdBillDomainService_0", "hr-hom-business"));
        }
        if (HRStringUtils.isEmpty(appDispatchNum)) {
            dataDiv.addErrMsg(ResManager.loadKDString("是否干部为“是”时，任免文号必填;", "OnbrdBillDomainService_1", "hr-hom-business"));
        }
        return dataDiv;
    }

    @Override
    public int deleteByCandidateIds(Set<Long> candidateIds) {
        // Null or empty input deletes nothing and returns 0 without querying.
        if (candidateIds == null || candidateIds.isEmpty()) {
            return 0;
        }
        QFilter[] filters = new QFilter[] {new QFilter("candidate", "in", candidateIds)};
        // The count is taken with the same filter just before the delete, so it reports the bills
        // matched at that moment.
        int count = helper().count(filters);
        helper().deleteByFilter(filters);
        return count;
    }
}
