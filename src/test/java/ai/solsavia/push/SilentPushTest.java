/*
 * Sends a payload with content_available "1" through handleRemoteMessage. It expects the
 * registered listener's onSilentNotificationReceived to receive the payload's fields and no
 * notification to be posted. It also looks up #notification_received on the analytics server for
 * this push.
 */
package ai.solsavia.push;

import ai.solsavia.sdk.EmSdk;

import android.app.NotificationManager;
import android.content.Context;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** P2 and P7: a silent push posts nothing and reaches the registered listener. */
@RunWith(RobolectricTestRunner.class)
public class SilentPushTest {
    @Test
    public void silentPushReachesTheListenerOnly() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        // One-slot array so the anonymous listener can hand the data back to the test.
        Map<?, ?>[] silent = new Map<?, ?>[1];
        EmSdk.registerMessageListener(new PushMessageListener() {
            @Override
            public void onSilentNotificationReceived(Map<String, ?> data) {
                silent[0] = data;
            }
        });
        // content_available marks this push as silent. Campaign_id 7 and the extra key sync travel
        // with it, and sync is expected to arrive in the listener's map as "inventory".
        String payload = new JSONObject().put("content_available", "1").put("campaign_id", 7).put("sync", "inventory").toString();
        EmSdk.handleRemoteMessage(Map.of("SolsaVia", payload));

        Servers.await(() -> silent[0] != null);
        assertEquals("inventory", silent[0].get("sync"));
        // Checked only after the listener has fired, so the silent push has already been handled
        // when the notification count is read.
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        servers.event("#notification_received");
        servers.stop();
    }
}
