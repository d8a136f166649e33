/*
 * Scenario tests for the activity handling form. Each Scenarios.run call returns an event log
 * whose lines start with a bracketed step index, and the test reads that log and the stored
 * records. The first test covers commit being allowed only for a completed task, parent refresh,
 * and a lock held by another user. The second covers transferring the handler, caching persons,
 * the returned value, and a missing record, then calls the lock service directly.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.orm.Store;
import kd.hr.hom.business.domain.service.common.IHomDataMutexService;

class HandleDetailPluginTest {
    @Test
    void commitOnlyWhenCompletedThenFreesTheLockForAnotherHandler() throws Exception {
        String out = Scenarios.run("activity-handle");
        // The form caption joins the task name and the person as shown.
        assertTrue(out.contains("[0] + caption = 签合同-王五"));
        // Committing at step 1 while the task is not completed shows an error and cancels the
        // operation.
        assertTrue(out.contains("[1] event error notification: 请先将任务处理状态切换为“已完成”后再进行提交。\n[1] event operation donothing_commit cancelled"));
        // A successful commit notifies and refreshes the parent form, then closes the detail form.
        assertTrue(out.contains("[3] parent hom_activehandle: event success notification: 操作成功。\n"
            + "[3] parent hom_activehandle: event operation refresh done\n[3] + closed = true"));
        // The committed status "2" is stored on the record.
        assertEquals("2", Store.loadById("hom_activehandle", 1L).getString("radiotaskstatus"));
        // Step 5 shows neither a tip nor VIEW, because the commit freed the lock for the next
        // handler.
        assertFalse(out.contains("[5] event tip") || out.contains("[5] + status = VIEW"));
        // run 2: a completed task; run 3: the same task while user 1 holds its lock
        assertTrue(out.contains("[8] + value remarks_t = _\n[8] + value taskstatus = 2\n[8] + value radiotaskstatus = 2\n"
            + "[8] + visible bar_saveandnew = false\n[8] + visible taskstatus = false\n[8] + visible bar_commit = false\n[8] + enable taskpanelap = false"));
        // A completed task is made read-only by hiding and disabling controls, not by switching
        // the form to VIEW.
        assertFalse(out.contains("[8] + status = VIEW"));
        // While another user holds the lock, panels are disabled and the form opens in VIEW with a
        // tip that names the holder.
        assertTrue(out.contains("[10] + enable attachmentpanelap = false\n[10] + enable basepanelap = false"));
        assertTrue(out.contains("[10] + status = VIEW\n[10] + caption = 签合同-王五\n[10] event tip notification: 张三正在处理该数据，请稍后再试。"));
    }

    @Test
    void transferStoresTheHandlerOrCachesPersonsHstcReturnsAndMissingRecordTakesNoLock() throws Exception {
        String out = Scenarios.run("activity-transfer");
        // Transfer opens a modal form with the activity id and the current handler, and reports
        // back through transfer_callback.
        assertTrue(out.contains("[1] event form shown: hom_handletransfer Modal params={activityid=1, handler=1} callback=transfer_callback"));
        // The callback refreshes the parent, stores handler 9 in place of 1, and closes.
        assertTrue(out.contains("[2] parent hom_activehandle: event operation refresh done\n[2] ~ value handler = 9 (was 1)\n[2] + closed = true"));
        assertEquals(9L, Store.loadById("hom_activehandle", 1L).getLong("handler"));
        // Person ids are cached as a JSON array.
        assertTrue(out.contains("[4] + cache personid = [3,4]\n[4] event"));
        assertTrue(out.contains("[5] + visible titleapanel = false\n[5] + visible flexpanelap2 = false"));
        // The form returns success and the operation key to its caller.
        assertTrue(out.contains("[7] + closed = true\n[7] + returned = {\"success\":\"true\",\"opkey\":\"donothing_commit\"}"));
        // Opening a record that does not exist reports an error.
        assertTrue(out.contains("[9] event error notification: 数据库中找不到对应记录。"));
        RequestContext.get().setCurrUserId(1L);
        IHomDataMutexService locks = IHomDataMutexService.getInstance();
        // Per the test name, a null from require for record 99 under user 1 shows that the
        // missing-record step left no lock; release then cleans up.
        assertNull(locks.require("99", "hom_activebase", "donothing_tran"));
        locks.release("99", "hom_activebase", "donothing_tran");
    }
}
