/*
 * Runs after the other import validators. It turns the import rows into onboarding records and
 * runs four bill checks on them. The row-numbered text of each message line is then written back
 * to the import row it names.
 */
package kd.hr.hom.formplugin.web.preonbrd.validator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportBillData;
import kd.hr.impt.common.dto.ImportLog;
import kd.hr.impt.common.enu.ValidatorOrderEnum;
import kd.hr.impt.core.validate.AbstractValidateHandler;

/**
 * 预入职信息导入的校验：由导入行构造入职记录，经 PreOnBrdHelper 做单据的必录、格式、人员档案重复，
 * 以及与其他单号（billno 以外）的在途预入职单重复的校验；各校验信息按其“第N行”记到对应导入行。
 */
public class PreOnBrdValidateHandler extends AbstractValidateHandler {

    /**
     * Captures the row number and the text after it, accepting both the ASCII and the full-width
     * colon: "第2行：请填写“证件号码”。" gives "2" and the text. A line without this prefix is dropped.
     */
    private static final Pattern ROW_MSG = Pattern.compile("第(\\d+)行[:：](.+)");
    /**
     * Set on a blank bill so the uniqueness check can tell which bill number the import belongs
     * to.
     */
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
        // An empty batch returns before any conversion or query.
        if (billDataList.isEmpty()) {
            return;
        }
        List<DynamicObject> onBrdList = PreOnBrdHelper.importBillDataToOnBrdData(billDataList);
        DynamicObject bill = new HRBaseServiceHelper("hom_preonbrdbasebill").generateEmptyDynamicObject();
        bill.set("billno", billno);
        // The key is the 0-based row index; TreeMap keeps the log writes in ascending row order.
        Map<Integer, List<String>> rowErrors = new TreeMap<>();
        // Each check yields an optional message text, and an empty one adds nothing. Present text
        // is split on newlines into one line per problem.
        Stream.of(PreOnBrdHelper.mustInputValidate(onBrdList), PreOnBrdHelper.formatValidate(onBrdList),
                        PreOnBrdHelper.validPersonIsExistByHspm(onBrdList, null), PreOnBrdHelper.preUniqueValidate(onBrdList, bill))
                .flatMap(msg -> msg.map(text -> Arrays.stream(text.split("\n"))).orElseGet(Stream::empty))
                .map(ROW_MSG::matcher).filter(Matcher::matches)
                .forEach(m -> rowErrors.computeIfAbsent(Integer.parseInt(m.group(1)) - 1, i -> new ArrayList<>()).add(m.group(2)));
        rowErrors.forEach((i, errors) -> {
            ImportBillData row = billDataList.get(i);
            // All errors of one row join with a full-width semicolon into a single entry covering
            // the row's start and end indexes.
            importLog.writeRowLog(row.getSheetName(), row.getStartIndex(), row.getEndIndex(), String.join("；", errors));
        });
    }
}
