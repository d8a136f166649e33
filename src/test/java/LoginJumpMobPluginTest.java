/*
 * Scenario tests for the mobile login redirect. They check which page each candidate gets and how
 * the invite's login status is stored, using the step-indexed event log.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

import kd.bos.orm.Store;

class LoginJumpMobPluginTest {
    /**
     * Reads the login status of the invite send bill with the given id.
     */
    private static String login(long invite) {
        return Store.loadById("hom_invitesendbill", invite).getString("loginstatus");
    }

    @Test
    void waitingOrOnboardedOpenHomePageOtherStatusEmptyPageUnknownOrEmptyCandidateOnlyTips() throws Exception {
        String out = Scenarios.run("login");
        // Steps 0 and 1 open the home page for onboarding records 1 and 2.
        assertTrue(out.contains("[0] event form shown: hom_homepage \"入职服务平台\" Floating params={onbrdid=1}"), out);
        assertTrue(out.contains("[1] event form shown: hom_homepage \"入职服务平台\" Floating params={onbrdid=2}"), out);
        // Step 2 gets the empty page with no parameters.
        assertTrue(out.contains("[2] event form shown: hom_loginempty \"入职服务平台\" Floating params={}"), out);
        // Invites 21 to 23 are all marked "1".
        assertEquals("1", login(21));
        assertEquals("1", login(22));
        assertEquals("1", login(23));
        assertTrue(out.contains("[3] event tip notification: 找不到相关入职信息，请联系管理员。"), out);
        assertTrue(out.contains("[4] event tip notification: 找不到相关入职信息，请联系管理员。"), out);
        // Steps 3 and 4 only show the tip and open no form.
        assertFalse(out.matches("(?s).*\\[[34]] event form shown.*"), out);
        // Invite 24 keeps no login status.
        assertNull(login(24));
    }

    @Test
    void webClientGetsMessageButIsMarked() throws Exception {
        String out = Scenarios.run("login-web");
        // A web client gets a message and no form, yet invite 21 is still marked "1".
        assertTrue(out.contains("[0] event message: 暂不支持从PC端登录跳转至入职服务平台，请前往移动端登录处理。"), out);
        assertFalse(out.contains("form shown"), out);
        assertEquals("1", login(21));
    }
}
