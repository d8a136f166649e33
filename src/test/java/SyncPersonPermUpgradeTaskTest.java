/*
 * Runs the permission upgrade scenario with the parameter true and with it false. The true run
 * must print the permission item for hom_personwaitonbrd and leave schedule P1 disabled in the
 * store. The false run must print hom_personhasonbrd and never name hom_personwaitonbrd.
 */
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.Store;

class SyncPersonPermUpgradeTaskTest {
    @Test
    void newFlowUpgradesWaitingOnboardingAndDisablesSchedule() throws Exception {
        String out = Scenarios.run("perm-true");
        assertTrue(out.contains("app 1WXB5G9/BL46, entity hom_personwaitonbrd, item id 2128444095901872129, permission item 2GVDKK5YL6NC"), out);
        assertFalse(Store.loadById("sch_schedule", "P1").getBoolean("enable"));
    }

    @Test
    void falseParameterKeepsOldFlow() throws Exception {
        String out = Scenarios.run("perm-false");
        assertTrue(out.contains("entity hom_personhasonbrd, item id 2128444095901872128"), out);
        assertFalse(out.contains("hom_personwaitonbrd"), out);
    }
}
