/*
 * Tests importing onboarding info. Failing rows are dropped with their reasons, each bill keeps
 * its own status, and cadre fields are checked.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.hr.hom.business.domain.service.onbrd.IOnbrdBillDomainService;

class OnbrdInfoHRImportPluginTest {
    @Test
    void importDropsFailingRowsAndKeepsEachBillsStatus() throws Exception {
        String out = Scenarios.run("onbrdinfo-import");
        // Probation set to "是" without a period fails row 3, and cadre without a dispatch number
        // fails row 4.
        assertTrue(out.contains("row error 入职单 row 3: 是否试用期输入\"是\"，试用期和试用期限单位必填;"));
        assertTrue(out.contains("row error 入职单 row 4: 是否干部为“是”时，任免文号必填;"));
        // Expected statuses for bills 1 to 4 in order.
        String[] status = {"C", "B", "C", "A"};
        for (long id = 1; id <= 4; id++) {
            assertEquals(status[(int) id - 1], Store.loadById("hom_onbrdbill", id).getString("billstatus"));
        }
        DynamicObject b1 = Store.loadById("hom_onbrdbill", 1L), b3 = Store.loadById("hom_onbrdbill", 3L);
        // Bill 1 keeps no probation period.
        assertNull(b1.get("probationtime"));
        assertEquals("D-1", b3.getString("appdispatchnum"));
        assertEquals(5L, b3.getLong("cadretype.id"));
        assertEquals("13900000004", Store.loadById("hom_onbrdbill", 4L).getString("phone"));
    }

    @Test
    void baseDataCellGivenAsTextIsMatchedRowByRow() throws Exception {
        String out = Scenarios.run("onbrdinfo-import-text");
        // A base-data cell given as text that matches nothing fails only its own row.
        assertTrue(out.contains("row error 入职单 row 3: “干部类型”的值“NOPE”不存在或不符合条件。"));
        assertEquals(5L, Store.loadById("hom_onbrdbill", 2L).getLong("cadretype.id"));
    }

    @Test
    void cadreNeedsTypeAndDispatchNumber() {
        IOnbrdBillDomainService s = IOnbrdBillDomainService.getInstance();
        JSONObject type = new JSONObject();
        type.put("id", 5);
        // Cadre with neither a type nor a number gives two messages.
        assertEquals(2, s.validateImportCadreInfo(true, null, "").getErrMsgs().size());
        // An empty JSON type counts as missing.
        assertEquals(List.of("是否干部为“是”时，干部类型必填;"), s.validateImportCadreInfo(true, new JSONObject(), "D").getErrMsgs());
        assertTrue(s.validateImportCadreInfo(true, type, "D").getErrMsgs().isEmpty());
        // A non-cadre needs neither field.
        assertTrue(s.validateImportCadreInfo(false, null, null).getErrMsgs().isEmpty());
    }
}
