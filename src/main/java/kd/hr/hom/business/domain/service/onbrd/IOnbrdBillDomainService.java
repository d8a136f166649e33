/*
 * Operations on onboarding bills: query one or many by filter, save, validate the cadre fields of
 * an imported row, and delete by candidate. getInstance returns one shared implementation.
 */
package kd.hr.hom.business.domain.service.onbrd;

import com.alibaba.fastjson.JSONObject;

import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.hr.hom.business.domain.service.impl.onbrd.OnbrdBillDomainServiceImpl;
import kd.hr.hom.common.entity.DataDiv;

/** 入职单 */
public interface IOnbrdBillDomainService {

    static IOnbrdBillDomainService getInstance() {
        return OnbrdBillDomainServiceImpl.INSTANCE;
    }

    /**
     * Returns every bill that matches the filters, loaded with the listed properties.
     */
    DynamicObject[] findOnbrdBills(String properties, QFilter[] filters);

    /** 第一张符合条件的入职单（总带 id），无则 null */
    DynamicObject findOnbrdBill(String properties, QFilter[] filters);

    /**
     * Saves the given bills.
     */
    void saveOnbrdBillInfos(DynamicObject[] onbrdBills);

    /** 是干部时，干部类型与任免文号都必填，缺一项记一条错误 */
    DataDiv<Object> validateImportCadreInfo(boolean isCadre, JSONObject cadreType, String appDispatchNum);

    /** 删除这些候选人的入职单，返回删除张数 */
    int deleteByCandidateIds(Set<Long> candidateIds);
}
