/*
 * Delivers one push through each of three entry points: the FCM service, the HMS service and
 * EmSdk.handleRemoteMessage. It expects three notifications, one #notification_received event per
 * campaign, and all three campaign ids attached as #push_cids to a later custom event. Posting and
 * tracking happen asynchronously, so the test polls the shadow notification manager and the
 * analytics server instead of asserting at once.
 */
package ai.solsavia.push;

import ai.solsavia.push.notification.fcm.EmFirebaseMessagingService;
import ai.solsavia.push.notification.hms.EmHmsMessageService;
import ai.solsavia.sdk.EmSdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** P1: a push from FCM, HMS or the app is shown, tracked, and its campaign rides on later events. */
@RunWith(RobolectricTestRunner.class)
public class ShowPushTest {
    /**
     * Builds the inner payload with a title, alert text and campaign id. The expiry is 3600
     * seconds after now, in epoch seconds (currentTimeMillis / 1000).
     */
    static String payload(long campaignId, String title) throws Exception {
        return new JSONObject().put("title", title).put("alert", "Your chest is ready").put("campaign_id", campaignId)
                .put("campaign_expire", System.currentTimeMillis() / 1000 + 3600).toString();
    }

    @Test
    public void pushIsShownTrackedAndRemembered() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

        Robolectric.setupService(EmFirebaseMessagingService.class)
                .onMessageReceived(new RemoteMessage(Map.of("SolsaVia", payload(41, "Daily chest"))));
        Robolectric.setupService(EmHmsMessageService.class)
                .onMessageReceived(new com.huawei.hms.push.RemoteMessage(new JSONObject().put("SolsaVia", payload(42, "Raid")).toString()));
        EmSdk.handleRemoteMessage(Map.of("SolsaVia", payload(43, "Sale")));
        // A map without the SDK key is not claimed as the SDK's push.
        assertFalse(EmSdk.isEmPushMessage(Map.of("other", "x")));

        Servers.await(() -> shadowOf(manager).getAllNotifications().size() == 3);
        Notification first = shadowOf(manager).getAllNotifications().stream()
                .filter(n -> "Daily chest".equals(String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE)))).findFirst().get();
        assertEquals("Your chest is ready", String.valueOf(first.extras.getCharSequence(Notification.EXTRA_TEXT)));
        // Counting distinct campaign ids among received events proves that each of the three
        // pushes was tracked, not just one pushed three times.
        Servers.await(() -> servers.analytics.events().stream().filter(e -> "#notification_received".equals(e.optString("eid")))
                .map(e -> e.optJSONObject("props").optString("#campaign_id")).distinct().count() == 3);

        EmSdk.track("after_push");
        // Campaign ids appear as quoted strings in #push_cids, so the check searches for "41" with
        // its quotes rather than the bare number.
        String cids = servers.event("after_push").getJSONObject("props").getJSONArray("#push_cids").toString();
        assertEquals(true, cids.contains("\"41\"") && cids.contains("\"42\"") && cids.contains("\"43\""));
        servers.stop();
    }
}
