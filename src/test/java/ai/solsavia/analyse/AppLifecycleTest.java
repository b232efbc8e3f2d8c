/*
 * Moves an activity through pause, stop and restart while advancing the main looper's fake clock.
 * It checks that #app_exit carries the time spent in the foreground and that the return produces
 * an #app_start marked as a resume from the background. It also checks that after a 31-second
 * absence, later events carry a different session id.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A6: leaving and coming back are tracked; a long absence starts a new session. */
@RunWith(RobolectricTestRunner.class)
public class AppLifecycleTest {
    @Test
    public void backgroundAndForegroundAreTrackedAndAPauseBeyondIdleStartsANewSession() throws Exception {
        Servers servers = new Servers();
        ActivityController<Activity> activity = Servers.startSdk();
        EmSdk.enableAutoTrack(List.of(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE));
        EmSdk.track("before");
        String sessionBefore = sessionOf(servers, "before");

        // Three seconds pass in the foreground before the activity leaves, so #duration must be at
        // least 3.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        activity.pause().stop();
        assertTrue(servers.event("#app_exit").getJSONObject("props").getDouble("#duration") >= 3);

        // A 31-second absence in the background, which must exceed the session idle time in force
        // for a new session to begin.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));
        activity.restart().start().resume();
        // A cold start, tracked when the server's settings come before it, has no background duration.
        JSONObject start = servers.event("#app_start", "#background_duration").getJSONObject("props");
        assertEquals(1, start.getInt("#resume_from_background"));
        EmSdk.track("after");
        assertNotEquals(sessionBefore, sessionOf(servers, "after"));
        servers.stop();
    }

    /**
     * Fetches the named event from the servers first, then returns the session field of the first
     * /e body whose events include it, and fails when no body includes it.
     */
    private static String sessionOf(Servers servers, String eventName) throws Exception {
        servers.event(eventName);
        for (JSONObject body : servers.analytics.bodies("/e")) {
            // The name is matched with its quotes, so it must appear as a whole JSON string and
            // not only as part of a longer one.
            if (body.getJSONArray("events").toString().contains("\"" + eventName + "\"")) {
                return body.getString("session");
            }
        }
        throw new AssertionError("no body with " + eventName);
    }
}
