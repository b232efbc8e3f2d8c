/*
 * Logs in, then tracks plain, timed, revenue and in-app purchase events. It checks what the test
 * server received: the logged-in id, kept and stripped properties, a timed duration and revenue
 * fields. An event and a property key whose names begin with # are sent by the app, and the test
 * expects the event to be dropped and the key to be stripped.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** A1: tracked events reach the server with their properties and the logged-in id. */
@RunWith(RobolectricTestRunner.class)
public class TrackEventsTest {
    @Test
    public void eventsReachTheServer() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EmSdk.login("player-1");
        EmSdk.track("#forbidden");
        EmSdk.track("level_up", new JSONObject().put("level", 3).put("#internal", 1));
        EmSdk.timeEvent("battle");
        // Idling the main looper for two seconds moves Robolectric's clock, which battle's
        // #duration below must reflect as 2.0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        EmSdk.track("battle");
        EmSdk.trackRevenue("coins", 4.99, "USD", new JSONObject().put("shop", "main"));
        EmSdk.trackIAP(0.99, "gem_pack", new JSONObject());
        // Asks the SDK to send what it holds before the lookups below.
        EmSdk.flush();

        JSONObject levelUp = servers.event("level_up");
        assertEquals("player-1", levelUp.getString("cdid"));
        assertEquals(3, levelUp.getJSONObject("props").getInt("level"));
        // The app passed #internal with level_up, but only level is expected to arrive.
        assertFalse(levelUp.getJSONObject("props").has("#internal"));
        assertEquals(2.0, servers.event("battle").getJSONObject("props").getDouble("#duration"), 0.001);
        JSONObject coins = servers.event("coins").getJSONObject("props");
        assertEquals(4.99, coins.getDouble("#em_revenue"), 0);
        assertEquals("USD", coins.getString("#currency"));
        assertEquals("main", coins.getString("shop"));
        assertEquals("gem_pack", servers.event("#iap").getJSONObject("props").getString("#currency"));
        // No received event may be named #forbidden.
        for (JSONObject event : servers.analytics.events()) {
            assertFalse(event.getString("eid").equals("#forbidden"));
        }
        servers.stop();
    }
}
