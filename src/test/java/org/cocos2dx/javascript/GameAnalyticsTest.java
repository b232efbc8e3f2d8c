/*
 * Drives the game-facing EMSdk statics with JSON-string arguments after the SDK has been started
 * behind AppActivity, then reads back what the local analytics server stored. Events are looked up
 * by name, and optionally by a property key, with Servers.event. That call waits until a match has
 * arrived, so the assertions do not depend on when batches are sent.
 */
package org.cocos2dx.javascript;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** G6: the game's analytics calls, JSON strings in, reach the SDK with the login channel added. */
@RunWith(RobolectricTestRunner.class)
public class GameAnalyticsTest {
    @Test
    public void gameCallsReachTheSdk() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk(AppActivity.class);

        EMSdk.setSuperProperties("{\"server\":\"eu-1\"}");
        // Waits until the login channel has been merged into the super properties, so that the
        // battle_won batch checked below carries both server and channel.
        Servers.await(() -> EMSdk.getSuperProperties() != null && EMSdk.getSuperProperties().has("channel"));
        EMSdk.login("player-9");
        EMSdk.userSet("{\"vip\":2}");
        EMSdk.track("battle_won", false, "{\"stars\":3}");
        EMSdk.trackRevenue("coins", 2.5, "EUR");
        EMSdk.trackUser("{\"firstName\":\"Ann\",\"email\":\"ann@mail.example\",\"gender\":2}");

        JSONObject battle = servers.event("battle_won");
        assertEquals(3, battle.getJSONObject("props").getInt("stars"));
        assertEquals("player-9", battle.getString("cdid"));
        // Two #user_set events are sent; the property key picks the one from userSet rather than
        // the one from trackUser.
        JSONObject user = servers.event("#user_set", "vip").getJSONObject("props");
        assertEquals("Guest", user.getString("channel"));
        assertEquals("EUR", servers.event("coins").getJSONObject("props").getString("#currency"));
        JSONObject profile = servers.event("#user_set", "#first_name").getJSONObject("props");
        assertEquals("Ann", profile.getString("#first_name"));
        assertEquals("ann@mail.example", profile.getString("#email"));
        assertEquals(2, profile.getInt("#gender"));
        // Each /e body is a batch; any batch that contains battle_won must carry the super
        // properties under bps.
        for (JSONObject body : servers.analytics.bodies("/e")) {
            if (body.toString().contains("battle_won")) {
                assertEquals("eu-1", body.getJSONObject("bps").getString("server"));
                assertEquals("Guest", body.getJSONObject("bps").getString("channel"));
            }
        }
        servers.stop();
    }
}
