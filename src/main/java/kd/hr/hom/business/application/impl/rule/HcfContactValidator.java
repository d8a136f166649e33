/*
 * Runs the shared date check, then asks PreOnbrdUtil to check the contact's format, passing
 * whether the phone is empty or passed telephoneVerify.
 */
package kd.hr.hom.business.application.impl.rule;

import java.util.Collections;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.utils.PreOnbrdUtil;

/** 候选人联系方式：公共校验，及手机号（phone）、邮箱（peremail）格式 */
public class HcfContactValidator extends HcfMultiRowCommonValidator {

    @Override
    protected void check(DynamicObject data, List<String> errors) {
        super.check(data, errors);
        String phone = data.getString("phone");
        // An empty phone counts as valid; a phone missing from the verify result counts as
        // invalid.
        boolean phoneOk = HRStringUtils.isEmpty(phone)
                || PreOnbrdUtil.getInstance().telephoneVerify(Collections.singletonList(phone)).getOrDefault(phone, false);
        String format = PreOnbrdUtil.getInstance().checkFormat(data, phoneOk);
        // Only a non-empty message is recorded as an error.
        if (!format.isEmpty()) {
            errors.add(format);
        }
    }
}
