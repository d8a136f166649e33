/*
 * Runs the preonbrd-edit scenario once before all tests and keeps everything it printed. Each test
 * then only searches that one text, so the tests share a single run and can go in any order.
 * Expected lines are plain substrings: the bracketed step number and the row index must match
 * exactly, but a line may sit anywhere in the output.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import kd.bos.orm.Store;

class PreOnBrdBillEditTest {
    private static String out;

    @BeforeAll
    static void run() throws Exception {
        // Scenarios.run already fails when any step of the scenario reports failure, so none of
        // the checks below is reached on a broken scenario.
        out = Scenarios.run("preonbrd-edit");
    }

    private static void has(String... lines) {
        for (String l : lines) {
            // The expected line doubles as the failure message, so a failure names the line that
            // is missing.
            assertTrue(out.contains(l), l);
        }
    }

    @Test
    void newBillRowsAndPositionFollowOrg() {
        has("caption = 新增预入职申请", "[1] + value pbillno[0] = HOM00000001", "[2] + value pbillno[1] = HOM00000002",
            "[1] + value paffaction[0] = 2001", "[2] + value paffaction[1] = 2001", "[1] + enable aposition[0] = false",
            "[3] ~ enable aposition[0] = true", "[4] + value aadminorg[0] = 20", "[4] + value acompany[0] = 200",
            "[5] ~ value acompany[0] = 100 (was 200)", "[5] - value aposition[0]");
        // Step 3 may print an enable line for aposition but none for ajob.
        assertFalse(out.contains("[3] ~ enable ajob[0]"));
    }

    @Test
    void jobFillsSchemesAndTheOnlyLevel() {
        has("[7] + value joblevelscm[1] = 40", "[7] + value joblevel[1] = 402", "[7] + value jobgradescm[1] = 50",
            "[8] - value joblevel[1]");
        assertFalse(out.contains("value jobgrade[1]"));
    }

    @Test
    void probationFollowsLaborStatusAndDates() {
        has("[10] + value isprobation[0] = true", "[10] + value perprobationtime[0] = 1", "[10] + value transdate[0] = 2024-07-15",
            "[10] + mustinput probationtime = true", "[11] - value probationtime[0]", "[11] - value transdate[0]",
            "[11] ~ mustinput perprobationtime = false", "[13] ~ value transdate[0] = 2024-08-01",
            "[14] ~ value transdate[0] = 2024-03-14", "[15] + value name[0] = Li Lei");
    }

    @Test
    void deletedRowHandsItsNumberBack() {
        has("[17] + value pbillno[1] = HOM00000002");
        // After the row is deleted, the store must hold no rows of hom_candidatenumber at all.
        assertEquals(0, Store.load("hom_candidatenumber", null, null).length);
    }
}
