/*
 * Tests the scheduled task that turns bill references from base ids into version ids. Onboarded,
 * synced bills take the version in effect on their effective date. The task then disables its
 * schedule, and a worker failure rolls the work back and leaves the schedule enabled. The second
 * half calls changeBoidToVid directly on unsaved bills for boundary dates.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.Store;
import kd.hr.hbp.common.cache.HRAppCache;
import kd.hr.hom.business.application.onbrd.IOnbrdConfirmAppService;

class OnbrdBillVidUpgradeTaskTest {
    /**
     * Joins the five reference ids in a fixed order, for example "12,22,32,41,52".
     */
    private static String refs(DynamicObject bill) {
        return Stream.of("aadminorg", "acompany", "aposition", "stdposition", "ajob")
            .map(f -> String.valueOf(bill.getLong(f))).collect(Collectors.joining(","));
    }

    private static String refs(long id) {
        return refs(Store.loadById("hom_onbrdbill", id));
    }

    /**
     * Reads the enable flag of schedule V1.
     */
    private static boolean enabled() {
        return Store.loadById("sch_schedule", "V1").getBoolean("enable");
    }

    @Test
    void convertsOnboardedSyncedBillsAndDisablesSchedule() throws Exception {
        Scenarios.run("vid-upgrade");
        assertEquals("12,22,32,41,52", refs(1));  // current versions, not the boid rows
        assertEquals("11,21,31,41,51", refs(2));  // older versions; 2021-06-30 is version 21's last day
        assertEquals("10,20,30,40,50", refs(3));  // not onboarded: untouched
        assertEquals("60,22,32,41,52", refs(4));  // admin org with no version then keeps its boid
        DynamicObject withScheme = Store.loadById("hom_onbrdbill", 5L);  // only the five versioned references convert
        assertEquals("12,22,32,41,52", refs(withScheme));
        assertEquals(70L, withScheme.getLong("joblevelscm"));
        assertEquals(100L, withScheme.getLong("affiliateadminorg"));
        // A successful run disables its own schedule.
        assertFalse(enabled());
        IOnbrdConfirmAppService s = IOnbrdConfirmAppService.getInstance();
        // These bills are built in memory and never saved, and each unset reference reads as 0 in
        // refs.
        DynamicObject first = Store.fromMap("hom_onbrdbill", Map.of("effectdate", "2023-01-01", "aadminorg", 10, "aposition", 30));
        DynamicObject before = Store.fromMap("hom_onbrdbill", Map.of("effectdate", "2019-12-31", "aadminorg", 10, "ajob", 50));
        DynamicObject noDate = Store.fromMap("hom_onbrdbill", Map.of("aadminorg", 10));
        Stream.of(first, before, noDate).forEach(s::changeBoidToVid);
        assertEquals("12,0,32,0,0", refs(first));  // a version's first day is in it
        assertEquals("10,0,0,0,50", refs(before)); // before every version: boids kept
        // A bill without an effective date keeps its admin org id 10.
        assertEquals(10L, noDate.getLong("aadminorg"));
    }

    @Test
    void workerFailureRollsBackAndKeepsScheduleEnabled() throws Exception {
        // Storing FALSE under "success" makes the worker fail during this run.
        HRAppCache.get("OnbrdBillVidUpgradeTask").put("success", Boolean.FALSE);
        Scenarios.run("vid-upgrade");
        // Bill 1 keeps its original ids, showing the rollback.
        assertEquals("10,20,30,40,50", refs(1));
        assertTrue(enabled());
        // The run removes the forced flag from the cache.
        assertNull(HRAppCache.get("OnbrdBillVidUpgradeTask").get("success", Boolean.class));
    }
}
