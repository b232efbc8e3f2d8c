/*
 * Checks that launching AppActivity under Robolectric registers it as AppActivity.app and starts
 * the analytics SDK. The init request must carry the app key, and a session id must then be
 * assigned. Local servers are created before each test to point the SDK at them, and stopped
 * after.
 */
package org.cocos2dx.javascript;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.sdk.EmProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    private Servers servers;

    @Before
    public void start() throws Exception {
        servers = new Servers();
    }

    @After
    public void stop() {
        servers.stop();
    }

    @Test
    public void launchingTheGameStartsTheSdkFromTheManifestKey() throws Exception {
        Robolectric.setupContentProvider(EmProvider.class);
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        assertSame(activity, AppActivity.app);
        // await polls the condition while idling the main looper, and fails after 20 s.
        Servers.await(() -> InitManager.getInstance().isInit());
        assertEquals("em-demo-app-key", servers.analytics.bodies("/init").get(0).getString("appk"));
        Servers.await(() -> AnalyseManager.getInstance().getSSID().startsWith("ss-"));
    }
}
