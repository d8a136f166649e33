/*
 * Tests the mobile onboarding handling form. It fills people fields from the organization, shows
 * only the position field that matches the position type, and remembers per user whether the panel
 * is expanded.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.mvc.FormHost;
import kd.bos.orm.Store;
import kd.hr.hom.formplugin.mobile.onbrd.OnbrdHandleMobileBillPlugin;

class OnbrdHandleMobileBillPluginTest {
    @Test
    void jobBillFillsPeopleAndTheUsersFlipCarriesToTheNextBill() throws Exception {
        String out = Scenarios.run("handlemob-panels");
        // Step 0 fills leader and responsible, hides the two unused position fields, and opens
        // collapsed.
        assertTrue(out.contains("[0] + value leader = 7\n[0] + value responsible = 5\n[0] + visible aposition = false\n"
            + "[0] + visible stdposition = false\n[0] + visible hiddenflex = false\n[0] + visible panel_down = true\n[0] + visible panel_up = false"));
        // Step 1 flips the panel, swapping which arrow is visible.
        assertTrue(out.contains("[1] ~ visible hiddenflex = true (was false)\n[1] ~ visible panel_down = false (was true)\n[1] ~ visible panel_up = true"));
        // The next bill opens expanded for the same user and does not fill the leader again.
        assertTrue(out.contains("[2] + visible aposition = false\n[2] + visible ajob = false\n[2] + visible hiddenflex = true\n"
            + "[2] + visible panel_down = false\n[2] + visible panel_up = true"));
        assertFalse(out.contains("[2] + value leader"));
    }

    @Test
    void anotherUserOpensOnTheUpperHalf() throws Exception {
        // Another user still opens collapsed, and step 1 changes nothing.
        String out = Scenarios.run("handlemob-user2");
        assertTrue(out.contains("[0] + visible ajob = false\n[0] + visible stdposition = false\n[0] + visible hiddenflex = false\n"
            + "[0] + visible panel_down = true\n[0] + visible panel_up = false\n"));
        assertFalse(out.contains("[1] ~"));
    }

    @ParameterizedTest
    @CsvSource({"0,stdposition", "1,aposition", "2,ajob"})
    void positionTypeShowsOnlyItsField(String type, String shown) {
        // Clears the store so each case starts from only bill 1.
        Store.reset();
        Store.save(Store.fromMap("hom_onbrdbill", Map.of("id", 1L, "apositiontype", type)));
        RequestContext.get().setCurrUserId(30L);
        BillShowParameter p = new BillShowParameter();
        p.setFormId("hom_onbrdhandlemob");
        p.setPkId(1L);
        // The snapshot maps "visible <field>" keys to values, and the shown field has no entry, so
        // it reads as null.
        Map<String, String> s = FormHost.open(new OnbrdHandleMobileBillPlugin(), p, null).snapshot();
        for (String f : new String[] {"aposition", "ajob", "stdposition"}) {
            assertEquals(f.equals(shown) ? null : "false", s.get("visible " + f), f);
        }
    }
}
