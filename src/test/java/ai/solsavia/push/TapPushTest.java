/*
 * Simulates a tap by launching PushActionActivity with the payload and notification id, and a
 * swipe by sending em_dismiss_action to PushActionReceiver. The tap is expected to open the
 * payload's url, cancel notification 5, finish the activity and report #notification_clicked with
 * the campaign id. Dismissals report #notification_dismissed. The listener records the click, a
 * dismissal after a click and a dismissal without one, and the test waits until all three have
 * been heard.
 */
package ai.solsavia.push;

import ai.solsavia.push.components.PushActionActivity;
import ai.solsavia.push.components.PushActionReceiver;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P3, P4 and P7: a tap opens what the push names and a swipe dismisses it; listeners hear both. */
@RunWith(RobolectricTestRunner.class)
public class TapPushTest {
    @Test
    public void tapRunsTheActionAndSwipeDismisses() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        Context app = RuntimeEnvironment.getApplication();
        // Index 0 is the click, index 1 a dismissal with clicked true, and index 2 a dismissal
        // with clicked false.
        boolean[] heard = new boolean[3];
        EmSdk.registerMessageListener(new PushMessageListener() {
            @Override
            public void onNotificationClicked(Map<String, ?> data) { heard[0] = true; }

            @Override
            public void onNotificationDismissed(Map<String, ?> data, boolean clicked) {
                heard[clicked ? 1 : 2] = true;
            }
        });
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // A notification with id 5 is posted first so that the tap can be seen to cancel it: the
        // count must fall to zero.
        manager.notify(5, new android.app.Notification());

        // Type 1 with a url asks for that url to be opened. Campaign_id 9 comes back as the string
        // "9" in the clicked event.
        String payload = new JSONObject().put("campaign_id", 9).put("type", 1).put("url", "game://shop").toString();
        Intent tap = new Intent(app, PushActionActivity.class).putExtra("payload_data", payload).putExtra("notification_id", 5);
        Activity action = Robolectric.buildActivity(PushActionActivity.class, tap).setup().get();

        assertTrue(action.isFinishing());
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("game://shop", opened.getDataString());
        assertEquals(0, shadowOf(manager).getAllNotifications().size());
        assertEquals("9", servers.event("#notification_clicked").getJSONObject("props").getString("#campaign_id"));

        // Two dismissals follow, one with the tapped payload and one with an empty payload.
        // Between them they must fire the dismissed callback with clicked both true and false.
        new PushActionReceiver().onReceive(app, new Intent("em_dismiss_action").putExtra("payload_data", payload));
        servers.event("#notification_dismissed");
        new PushActionReceiver().onReceive(app, new Intent("em_dismiss_action").putExtra("payload_data", ""));
        Servers.await(() -> heard[0] && heard[1] && heard[2]);
        servers.stop();
    }
}
