/*
 * Runs the preonbrd-import scenario once and checks its printed output for the written rows, the
 * filters used to look up base data, the generated import template and the validator's row
 * messages. One test instead calls PreOnBrdHelper.importBillDataToOnBrdData directly on a
 * hand-built row and does not use the scenario output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.hr.hom.formplugin.common.PreOnBrdHelper;
import kd.hr.impt.common.dto.ImportBillData;

class PreOnBrdImportPluginTest {
    private static String out;

    @BeforeAll
    static void run() throws Exception {
        out = Scenarios.run("preonbrd-import");
    }

    private static void has(boolean yes, String... lines) {
        // Checks presence when yes is true and absence when it is false, each line as a plain
        // substring of the output and each named in its own failure message.
        Arrays.stream(lines).forEach(l -> assertTrue(out.contains(l) == yes, l));
    }

    @Test
    void importFillsTheWrittenRows() {
        has(true, "phone[0] = +86-13800000000", "transdate[0] = 2024-07-15", "pbillno[0] = HOM00000001", "pbillno[1] = HOM00000002",
                "pbillno[2] = C-KEEP", "acompany[0] = 11", "joblevel[0] = 32", "joblevel[1] = 31", "paffaction[0] = 2001",
                "by name: filters [enable = '1' AND (isnewchgaction = '1' AND enable in '1' AND id in (1001,2001))] let through [2001]",
                "laborreltypecls.id in (1010,1020,1030,1040,1050)] let through [50]", "bussinessfield = 103010] let through [80]");
        // Row 2 keeps its own bill number C-KEEP and must print no company value.
        has(false, "acompany[2]");
    }

    @Test
    void aPhoneCodeWithoutLocationCodeIsThePhone() {
        // A row with a phone code but no location code; the phone is expected to be that code
        // unchanged, unlike row 0, whose phone is printed with a prefix joined on.
        JSONObject row = JSONObject.parseObject("{\"entryentity\": {\"phonecode\": \"13700000000\"}}");
        ImportBillData data = new ImportBillData("s", "hom_preonbrdbasebill", 1, 1, row);
        assertEquals("13700000000", PreOnBrdHelper.importBillDataToOnBrdData(List.of(data)).get(0).getString("phone"));
    }

    @Test
    void templateDropsIdAndHiddenFieldsAndRenumbers() {
        has(true, "header baseinfogroupap \"baseinfogroupap\" seq 0", "field locationcode \"*区位码\" seq 4", "field phonecode \"*联系电话\" seq 5",
                "field nationality \"国籍\" seq 7", "header onbrdinfogroupap \"onbrdinfogroupap\" seq 8", "field perprobationtime \"试用期单位\" seq 27");
        // The trailing spaces in "field phone " and "field onbrd " stop these from matching
        // phonecode, or other keys that only begin with those words.
        has(false, "entryentity_id", "field pbillno", "field phone ", "field acompany", "field onbrd ", "field transdate");
    }

    @Test
    void validatorLogsEachCheckOnItsRowAndStopsIt() {
        has(true, "s row 4: 手机号码格式不正确；个人邮箱与已有人员老员工", "s row 5: 请填写“入职日期”。；检测到王五已有在途的预入职申请单（单据编号：PRE-OLD）");
        // Rows 4 and 5 fail validation, so neither may be printed as written, and no fourth entry
        // row may appear.
        has(false, "s row 4 written", "s row 5 written", "entryentity[3]");
    }
}
