/*
 * Stops the test server before init so that the init request cannot reach it. It then checks both
 * the in-memory init error and the #sdk_init event kept in the local event store. The store is
 * polled until that event shows up, and its code and reason are compared with the init error.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inapp.EventPipeline;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A failed init is recorded: state 4 and a stored #sdk_init with the code and the reason. */
@RunWith(RobolectricTestRunner.class)
public class InitFailureTest {
    @Test
    public void unreachableServerGivesAFailedInitEvent() throws Exception {
        Servers servers = new Servers();
        // Stopping the server right after creating it leaves its address with nothing listening.
        servers.stop();
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        EmSdk.init("em-demo-app-key");
        // Polls until initState is 4 before reading initError.
        Servers.await(() -> InitManager.getInstance().initState == 4);
        assertEquals(1004, InitManager.getInstance().initError.code);

        // A one-element array lets the lambda below hand the found props out, since a lambda may
        // only capture effectively final locals.
        JSONObject[] initEvent = new JSONObject[1];
        Servers.await(() -> {
            // A null result is treated as an empty list; otherwise the second element is parsed as
            // a JSON array of stored event rows.
            String[] rows = EventPipeline.InstanceHolder.instance.eventStore.queryEvents(1, 50);
            JSONArray events = new JSONArray(rows == null ? "[]" : rows[1]);
            for (int i = 0; i < events.length(); i++) {
                // If several #sdk_init rows are present, the props of the last one in the batch
                // are kept.
                if ("#sdk_init".equals(events.getJSONObject(i).getString("eid"))) {
                    initEvent[0] = events.getJSONObject(i).getJSONObject("props");
                }
            }
            return initEvent[0] != null;
        });
        assertEquals(1004, initEvent[0].getInt("#init_code"));
        assertTrue(initEvent[0].getString("#init_fail_reason").startsWith("SDK init failed: catch exception"));
    }
}
