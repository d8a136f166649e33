/*
 * Checks the edit rules of the pre-onboarding bill from one scenario run. The tests cover save,
 * submit and withdraw transitions, each save check cancelling with its message, and the status
 * each operation needs.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.Store;

class PreOnBrdBillEditChecksTest {
    /**
     * Filled once before all tests, so every test reads the same run.
     */
    private static String out;

    @BeforeAll
    static void run() throws Exception {
        out = Scenarios.run("preonbrd-checks");
    }

    private static void has(String... lines) {
        for (String l : lines) {
            assertTrue(out.contains(l), l);
        }
    }

    private static String status(long pk) {
        return Store.loadById("hom_preonbrdbasebill", pk).getString("billstatus");
    }

    @Test
    void aDefaultActionThatNamesNoRecordGivesNoDefault() {
        // A default action that names no record leaves the cached value empty.
        has("[0] + cache defaultAffaction = \n");
    }

    @Test
    void saveSubmitWithdrawTurnViewAndRelabel() {
        // Saving switches to VIEW and refreshes, submitting moves A to B and relabels, and
        // withdrawing returns to A.
        has("[3] ~ status = VIEW (was EDIT)", "[3] event operation refresh done", "[4] ~ value billstatus = B (was A)",
            "[4] ~ meta lblbillstatus = {\"id\":\"lblbillstatus\",\"text\":\"已提交\"", "[5] ~ value billstatus = A (was B)");
        assertEquals("A", status(1));
        // Both entry rows are stored on bill 1.
        assertEquals(2, Store.loadById("hom_preonbrdbasebill", 1L).getDynamicObjectCollection("entryentity").size());
    }

    @Test
    void eachCheckCancelsTheSaveWithItsMessage() {
        // Each check's message is shown as a tip; the duplicate tip joins rows with " / ".
        has("[1] event error notification: 入职人员信息不能为空", "[7] event tip notification: 第1行：请填写“证件号码”。",
            "[9] event tip notification: 第1行:手机号码格式不正确",
            "[11] event tip notification: 第1行：手机号码、证件号码或邮箱与其他入职人员重复。 / 第2行：",
            "[13] event tip notification: 第1行：检测到戊已有在途的预入职申请单（单据编号：P9）",
            "[15] event tip notification: 第1行：证件号码与已有人员王五（工号：E80）相同");
        for (int n : new int[] {1, 7, 9, 11, 13, 15}) {
            has("[" + n + "] event operation save cancelled");
        }
    }

    @Test
    void submitAndWithdrawNeedTheirStatus() {
        // Submit needs a draft or resubmit status and withdraw needs submitted, and bills 7 and 8
        // keep their statuses.
        has("[17] event error notification: 只能提交单据状态为“暂存”“待重新提交”的单据。", "[17] event operation submit cancelled",
            "[19] event error notification: 只能撤销单据状态为“已提交”的单据。", "[19] event operation unsubmit cancelled");
        assertEquals("C", status(7));
        assertEquals("A", status(8));
    }
}
