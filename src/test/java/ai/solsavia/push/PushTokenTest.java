/*
 * Starts the SDK against local servers and first expects push subscription status opt-in to be
 * sent as a #user_set property. It then passes tokens to the FCM and HMS services' onNewToken and
 * waits until both appear in the analytics events, since events arrive asynchronously. The event
 * carrying the HMS token must also carry push type hps.
 */
package ai.solsavia.push;

import ai.solsavia.push.notification.fcm.EmFirebaseMessagingService;
import ai.solsavia.push.notification.hms.EmHmsMessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** P5: a new token from FCM or HMS is stored as a user property, with its push type. */
@RunWith(RobolectricTestRunner.class)
public class PushTokenTest {
    @Test
    public void newTokensAreRegistered() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        assertEquals("opt-in", servers.event("#user_set", "#push_subscribe_status").getJSONObject("props").getString("#push_subscribe_status"));
        Robolectric.setupService(EmFirebaseMessagingService.class).onNewToken("fcm-token-1");
        Robolectric.setupService(EmHmsMessageService.class).onNewToken("hms-token-1");

        Servers.await(() -> servers.analytics.events().stream().anyMatch(e -> e.toString().contains("fcm-token-1")));
        Servers.await(() -> servers.analytics.events().stream().anyMatch(e -> e.toString().contains("hms-token-1")));
        // Only events carrying the HMS token have their push type checked. The FCM event's push
        // type is not asserted.
        for (org.json.JSONObject e : servers.analytics.events()) {
            if (e.toString().contains("hms-token-1")) {
                assertEquals("hps", e.getJSONObject("props").getString("#push_type"));
            }
        }
        servers.stop();
    }
}
