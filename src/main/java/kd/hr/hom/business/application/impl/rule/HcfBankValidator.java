/*
 * After the shared date check, adds an error when a non-empty bank card number contains anything
 * but digits; for example "6222 01" fails because of the space.
 */
package kd.hr.hom.business.application.impl.rule;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;

/** 候选人银行卡：公共校验，及卡号（bankcardnum）只能为数字 */
public class HcfBankValidator extends HcfMultiRowCommonValidator {

    @Override
    protected void check(DynamicObject data, List<String> errors) {
        super.check(data, errors);
        String cardNo = data.getString("bankcardnum");
        if (HRStringUtils.isNotEmpty(cardNo) && !cardNo.matches("\\d+")) {
            errors.add(ResManager.loadKDString("银行卡号只能为数字。", "HcfBankValidator_0", PROJECT));
        }
    }
}
