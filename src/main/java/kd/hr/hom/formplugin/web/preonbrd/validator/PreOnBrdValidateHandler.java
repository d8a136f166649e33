package kd.hr.hom.formplugin.web.preonbrd.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hom.business.application.hrpi.IHomToHrpiAppService;
import kd.hr.hom.business.application.utils.PreOnbrdUtil;
import kd.hr.hom.business.domain.service.preonbrd.IPreOnBrdService;
import kd.hr.hom.common.util.PreOnBrdCommonUtil;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 预入职信息导入的校验：由导入行构造入职记录，逐行做单据的必录、格式、人员档案重复，
 * 以及与其他单号（billno 以外）的在途预入职单重复的校验；不通过的行记入导入日志。
 */
public class PreOnBrdValidateHandler extends AbstractValidateHandler {

    private static final String PROJECT = "hr-hom-formplugin";
    private final String billno;

    public PreOnBrdValidateHandler(String billno) {
        this.billno = billno;
    }

    @Override
    public ValidatorOrderEnum setValidatorRole() {
        return ValidatorOrderEnum.AFTER;
    }

    @Override
    public void validate(List<ImportBillData> billDataList, ImportLog importLog) {
        if (billDataList.isEmpty()) {
            return;
        }
        List<DynamicObject> onBrdList = PreOnBrdHelper.importBillDataToOnBrdData(billDataList);
        List<String> phones = onBrdList.stream().map(info -> info.getString("phone")).distinct().collect(Collectors.toList());
        Map<String, Boolean> phoneResults = PreOnbrdUtil.getInstance().telephoneVerify(phones);
        Map<String, String> personResults = IHomToHrpiAppService.getInstance()
                .checkAndTipByPersonFieldsForPre(onBrdList, Arrays.asList("phone", "certificatenumber", "peremail"));
        DynamicObject[] inFlightBills = IPreOnBrdService.getInstance().queryByCerNos(PreOnBrdHelper.SELECT_PROPERTIES,
                onBrdList.stream().map(info -> info.getString("certificatenumber")).collect(Collectors.toList()));
        for (int i = 0; i < onBrdList.size(); i++) {
            DynamicObject info = onBrdList.get(i);
            List<String> errors = new ArrayList<>();
            String mustInput = PreOnBrdCommonUtil.getMustInputFields(info);
            if (!mustInput.isEmpty()) {
                errors.add(String.format(ResManager.loadKDString("请填写“%s”。", "PreOnBrdValidateHandler_0", PROJECT), mustInput));
            }
            String phone = info.getString("phone");
            String format = PreOnbrdUtil.getInstance().checkFormat(info,
                    HRStringUtils.isEmpty(phone) || phoneResults.getOrDefault(phone, Boolean.FALSE));
            if (!format.isEmpty()) {
                errors.add(format);
            }
            String person = personResults.get(String.valueOf(info.getLong("id")));
            if (HRStringUtils.isNotEmpty(person)) {
                errors.add(person);
            }
            String inFlight = inFlightBillNo(info, inFlightBills);
            if (inFlight != null) {
                errors.add(String.format(ResManager.loadKDString("检测到%1$s已有在途的预入职申请单（单据编号：%2$s），不可为同一人员重复发起。",
                        "PreOnBrdValidateHandler_1", PROJECT), info.getString("name"), inFlight));
            }
            if (!errors.isEmpty()) {
                ImportBillData row = billDataList.get(i);
                importLog.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), String.join("；", errors));
            }
        }
    }

    /** 其他单号的预入职单中，证件类型与证件号码都相同的行所在单据的单号；没有则 null */
    private String inFlightBillNo(DynamicObject info, DynamicObject[] bills) {
        long cerType = info.getLong("certificatetype.id");
        String cerNo = info.getString("certificatenumber");
        if (HRStringUtils.isEmpty(cerNo)) {
            return null;
        }
        for (DynamicObject bill : bills) {
            String otherNo = bill.getString("billno");
            if (HRStringUtils.isNotEmpty(billno) && billno.equals(otherNo)) {
                continue;
            }
            boolean same = bill.getDynamicObjectCollection("entryentity").stream()
                    .anyMatch(row -> cerNo.equals(row.getString("certificatenumber")) && cerType == row.getLong("certificatetype.id"));
            if (same) {
                return otherNo;
            }
        }
        return null;
    }
}
