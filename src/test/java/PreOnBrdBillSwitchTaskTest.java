/*
 * Each test runs one switch scenario and then reads the enable flag straight from the stored rows
 * of the schedule and of entry template 1, not from the printed output, so the outcome is checked
 * on the store itself.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.Store;

class PreOnBrdBillSwitchTaskTest {
    private static boolean enabled(String entity, Object id) {
        // getBoolean coerces the stored value, so a Boolean true, a nonzero number, or the text
        // true or 1 all count as enabled.
        return Store.loadById(entity, id).getBoolean("enable");
    }

    @Test
    void storedBillDisablesTheScheduleAndLeavesTheTemplate() throws Exception {
        Scenarios.run("example/scenario.json");
        assertFalse(enabled("sch_schedule", "4R3W3=I17O3+"));
        assertFalse(enabled("hies_entrytemplate", 1L));
    }

    @Test
    void noBillEnablesTheTemplateThenDisablesTheSchedule() throws Exception {
        Scenarios.run("switch-empty");
        assertTrue(enabled("hies_entrytemplate", 1L));
        assertFalse(enabled("sch_schedule", "4R3W3=I17O3+"));
    }

    @Test
    void missingTemplateKeepsTheScheduleEnabled() throws Exception {
        Scenarios.run("switch-notemplate");
        assertTrue(enabled("sch_schedule", "4R3W3=I17O3+"));
    }
}
