/*
 * Scenario tests for filtering change actions on two bills. Whether the new or the old scheme is
 * used depends on the cached business value.
 */
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class OnbrdChgActionPluginTest {
    /**
     * Asserts that every given line appears; a failure prints the missing line and the full
     * output.
     */
    private static void has(String out, String... lines) {
        for (String l : lines) {
            assertTrue(out.contains(l), l + "\n" + out);
        }
    }

    @Test
    void newSchemeLookupsOnBothBills() throws Exception {
        // Value "1" selects the new scheme. Step 2 lets only 1001 through, while step 4, looked up
        // without parameters, lets 1001 to 1003 through.
        has(Scenarios.run("chgaction"), "[0] + cache businessvalue = 1", "[2] filter enable in '1' AND id in (1001,1004)",
            "[2] lookup hpfs_chgaction params {\"businessvalue\":\"1\"}", "[2] let through [1001/null]",
            "[4] lookup hpfs_chgaction params {}", "[4] let through [1001/null, 1002/null, 1003/null]");
    }

    @Test
    void falseParameterKeepsOldScheme() throws Exception {
        // Value "0" keeps the old scheme, where only 1004 passes on both bills.
        has(Scenarios.run("chgaction-old"), "[2] lookup hpfs_chgaction params {\"businessvalue\":\"0\"}",
            "[2] let through [1004/null]", "[4] let through [1004/null]");
    }

    @Test
    void noOnboardingSourceLetsNothingThrough() throws Exception {
        // With no onboarding source, the filter becomes 1 != 1, which matches nothing.
        has(Scenarios.run("chgaction-none"), "[2] filter enable in '1' AND 1 != 1", "[2] let through []");
    }
}
