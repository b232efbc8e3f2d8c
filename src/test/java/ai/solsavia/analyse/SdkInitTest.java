/*
 * Calls init by hand, first with an empty key and then with a valid one. The test server's
 * recorded /init bodies and the SDK's own state must show that only the second call gets through
 * and yields a session id.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** S2: the app starts the SDK by call; an empty key is refused. */
@RunWith(RobolectricTestRunner.class)
public class SdkInitTest {
    @Test
    public void initByCallReachesTheServerAndAnEmptyKeyIsRefused() throws Exception {
        Servers servers = new Servers();
        // The SDK is started here without Servers.startSdk, so the test registers the lifecycle
        // callback and sets up an activity itself.
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();

        EmSdk.init("");
        // The 200 ms pause gives a wrongly sent request time to arrive before the check that none
        // did.
        Thread.sleep(200);
        assertTrue(servers.analytics.bodies("/init").isEmpty());
        assertFalse(InitManager.getInstance().isInit());

        EmSdk.init("em-demo-app-key");
        Servers.await(() -> InitManager.getInstance().isInit());
        // The first recorded /init body must carry the key passed to init.
        assertEquals("em-demo-app-key", servers.analytics.bodies("/init").get(0).getString("appk"));
        Servers.await(() -> AnalyseManager.getInstance().getSSID().startsWith("ss-"));
        servers.stop();
    }
}
