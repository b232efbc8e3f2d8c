/*
 * Checks that login, logout and signup each reach the test server as their own event, and that the
 * logged-in id rides on ordinary events only between login and logout.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A4: login, logout with the time logged in, and signup. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    @Test
    public void loginLogoutAndSignupAreTracked() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EmSdk.login("player-7");
        EmSdk.track("after_login");
        // The 150 ms pause is what the logout's #duration measures; the check below asks only for
        // at least 0.1 seconds, under the 0.15 slept.
        Thread.sleep(150);
        EmSdk.logout();
        EmSdk.track("after_logout");
        EmSdk.signup("player-8");

        assertEquals("player-7", servers.event("#user_login").getString("cdid"));
        assertEquals("player-7", servers.event("after_login").getString("cdid"));
        assertTrue(servers.event("#user_logout").getJSONObject("props").getDouble("#duration") >= 0.1);
        JSONObject afterLogout = servers.event("after_logout");
        // After logout the event may carry no cdid at all or an empty one; either passes.
        assertFalse(afterLogout.has("cdid") && !afterLogout.getString("cdid").isEmpty());
        servers.event("#user_signup");
        servers.stop();
    }
}
