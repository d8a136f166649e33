/*
 * Tests the multi-sheet onboarding import. Rows of one candidate that fail on any sheet are not
 * stored on the others, and a second import leaves the first one's data alone. A set of direct
 * validator checks covers one rule per validator.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.orm.Store;
import kd.hr.hbp.formplugin.web.imp.MultiEntityRowData;
import kd.hr.hom.business.application.impl.rule.*;
import kd.hr.hom.business.application.rule.IMultiImportValidatorService;

class OnbrdHRImportPluginTest {
    /**
     * Loads every row of an entity and joins one field's values with commas.
     */
    private static String col(String entity, String field) {
        return Arrays.stream(Store.load(entity, null, null)).map(d -> d.getString(field)).collect(Collectors.joining(","));
    }

    @Test
    void importCascadesOnlyCandidatesItCreated() throws Exception {
        String out = Scenarios.run("onbrd-multi-import");
        // Only candidates E and A are created.
        assertEquals("E,A", col("hcf_candidate", "number"));
        assertEquals("甲", col("hom_personwaitstart", "name"));  // 丁's candidate failed on another row
        assertEquals("S", col("hcf_caneduexp", "school"));
        assertEquals("6222", col("hcf_canbankcard", "bankcardnum"));
        // A bank card failure on row 4 fails that row on the other sheets too; rows 6 and 7 clash
        // on candidate number, and row 3 shows its base-data lookups.
        for (String s : List.of("入职 row 4: 银行卡信息保存失败", "教育 row 4: 银行卡信息保存失败", "联系 row 4: 银行卡信息保存失败",
                "银行 row 5: 工作经历信息保存失败",
                "入职 row 6: 候选人编号重复", "入职 row 7: 候选人编号重复", "row 3 L1 -> 52",
                "row 3 G -> 31", "row 3 CA -> 41", "error info 0: 候选人编号重复;")) {
            assertTrue(out.contains(s), s);
        }
    }

    @Test
    void secondImportDeletesNothingTheFirstStored() throws Exception {
        Scenarios.run("onbrd-multi-import-twice");
        assertEquals("X1,X2", col("hcf_candidate", "number"));
        assertEquals("甲,乙", col("hom_personwaitstart", "name"));
        assertEquals("S,S", col("hcf_caneduexp", "school"));
        // Replacing null shows the first person's cadre type resolved from text to 5 and the
        // second left without one.
        assertEquals("5,", col("hom_personwaitstart", "cadretype.id").replace("null", ""));  // a cadre type given as text
    }

    /**
     * Builds an entity from key/value pairs, validates it as row 9, and returns the messages
     * logged for row 9, or an empty list.
     */
    private static List<String> check(IMultiImportValidatorService v, String entity, Object... kv) {
        DynamicObject d = new DynamicObject(EntityMetadataCache.getDataEntityType(entity));
        for (int i = 0; i < kv.length; i += 2) {
            d.set((String) kv[i], kv[i + 1]);
        }
        ImportLogger logger = new ImportLogger();
        MultiEntityRowData row = new MultiEntityRowData(null, null, "new", logger, null, null);
        row.setOpEntity(d);
        row.setRownum(9);
        v.validate("new", List.of(row), logger);
        return logger.getLogCache().getOrDefault(9, List.of()).stream().map(l -> l.msg).collect(Collectors.toList());
    }

    @Test
    void validatorRules() {
        // Each validator is given one bad value and must log exactly its own message; the contact
        // check joins two problems with a semicolon.
        assertEquals(List.of("开始日期不能晚于结束日期。"), check(new HcfEduExpValidator(), "hcf_caneduexp", "startdate", "2024-02-01", "enddate", "2024-01-01"));
        assertEquals(List.of("银行卡号只能为数字。"), check(new HcfBankValidator(), "hcf_canbankcard", "bankcardnum", "62AB"));
        assertEquals(List.of("手机号码格式不正确；邮箱格式不正确"), check(new HcfContactValidator(), "hcf_cancontact_ext", "phone", "138", "peremail", "a@"));
        assertEquals(List.of("用工形式为“岗位”时，“岗位”必填。"), check(new OnbrdMultiImportValidator(), "hom_personwaitstart", "apositiontype", "1"));
    }
}
