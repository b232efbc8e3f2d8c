/*
 * Turns on the SDK's switches and checks their effect on what reaches the test server. A listener
 * that returns false for "secret" keeps that event from being sent, and a click sent by hand
 * passes its properties through.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A13: the SDK's switches: listener veto, orientation, logging, version, manual auto-track. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    @Test
    public void settingsShapeWhatIsSent() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        assertEquals("1.3.3", EmSdk.getSDKVersion());
        EmSdk.setLogEnable(true);
        // The listener's boolean decides whether an event goes on; returning false only for
        // "secret" vetoes that one event.
        EmSdk.setTrackEventListener((type, name, props) -> !name.equals("secret"));
        EmSdk.enableTrackScreenOrientation(true);
        EmSdk.track("secret");
        // Sends a click by hand, with the click type given for both type arguments and an element
        // id as props.
        EmSdk.autoTrack(EmAnalytics.AutoTrackEventTypeValue.TRACK_CLICK, EmAnalytics.AutoTrackEventTypeValue.TRACK_CLICK,
                "#app_click", new JSONObject().put("#element_id", "buy"));
        EmSdk.track("public");

        assertEquals("buy", servers.event("#app_click").getJSONObject("props").getString("#element_id"));
        servers.event("public");
        // Runs after "public", which was tracked later than "secret", has arrived.
        assertTrue(servers.analytics.events().stream().noneMatch(e -> "secret".equals(e.optString("eid"))));
        servers.stop();
    }
}
