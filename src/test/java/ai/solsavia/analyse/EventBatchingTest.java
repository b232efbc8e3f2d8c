/*
 * Checks that stored events are sent once the batch size is reached, or otherwise when the send
 * interval passes. The test first waits for the startup events to drain, then sets the pipeline's
 * batch size and interval directly, and uses the send handler's pending messages to tell when
 * sends are in progress or scheduled.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import android.os.Handler;
import android.os.Looper;

import java.time.Duration;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import inapp.EventPipeline;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Stored events go out once a batch is full, or once the interval has passed. */
@RunWith(RobolectricTestRunner.class)
public class EventBatchingTest {
    /**
     * True once any event received by the analytics server has this name as its eid.
     */
    private static boolean sent(Servers servers, String name) {
        return servers.analytics.events().stream().anyMatch(e -> name.equals(e.optString("eid")));
    }

    @Test
    public void eventsAreSentByCountAndByInterval() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EventPipeline pipeline = EventPipeline.InstanceHolder.instance;
        servers.event("#user_set");
        Handler sends = pipeline.sendWorker.sendHandler;
        // Waits until the store is empty and no message 1 is pending, so startup events cannot
        // count toward the batch below.
        Servers.await(() -> pipeline.eventStore.queryEvents(1, 50) == null && !sends.hasMessages(1));
        // A batch of 3 and a 60-second interval, so in the next steps only the count can trigger a
        // send.
        pipeline.flushBulkSize = 3;
        pipeline.flushIntervalMs = 60_000;

        EmSdk.track("one");
        EmSdk.track("two");
        // Two events are below the batch size of 3, so after a short pause neither has been sent.
        Thread.sleep(300);
        assertFalse(sent(servers, "one"));
        EmSdk.track("three");
        servers.event("three");
        // The body that holds "three" must hold exactly three events, one, two and three together.
        for (JSONObject body : servers.analytics.bodies("/e")) {
            if (body.toString().contains("\"three\"")) {
                assertEquals(3, body.getJSONArray("events").length());
            }
        }

        // The count-triggered send has ended, then "four" is stored and waits for the interval.
        Servers.await(() -> !sends.hasMessages(1));
        EmSdk.track("four");
        // A pending message 0 means the interval send is scheduled, and until the clock moves
        // "four" stays unsent.
        Servers.await(() -> sends.hasMessages(0));
        assertFalse(sent(servers, "four"));
        // Advancing the looper by 60 seconds reaches the 60_000 ms interval and sends "four".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        servers.event("four");
        servers.stop();
    }
}
