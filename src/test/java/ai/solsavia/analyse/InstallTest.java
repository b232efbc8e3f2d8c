/*
 * Counts #app_install and #app_update events on the test server while install tracking is switched
 * on repeatedly and the package's version code is raised. The first part requires that enabling
 * again adds no install event. The second requires that a new version code brings an update
 * without a second install.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import android.content.pm.PackageInfo;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A7: #app_install on the first run only; #app_update once the version code changed. */
@RunWith(RobolectricTestRunner.class)
public class InstallTest {
    /**
     * Counts every received event whose eid equals name; events without an eid give an empty
     * string and are not counted.
     */
    private static long count(Servers servers, String name) {
        return servers.analytics.events().stream().filter(e -> name.equals(e.optString("eid"))).count();
    }

    @Test
    public void installIsTrackedOnceAndAnUpdateWhenTheVersionChanges() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        // An install event is expected from startSdk alone, before the explicit enable calls.
        servers.event("#app_install");
        List<EmAnalytics.AutoTrackEventType> install = List.of(EmAnalytics.AutoTrackEventType.TRACK_INSTALL);
        EmSdk.enableAutoTrack(install);
        EmSdk.enableAutoTrack(install);
        // Tracking and awaiting a marker gives the counts below a point to run after the two
        // enable calls.
        EmSdk.track("marker");
        servers.event("marker");
        assertEquals(1, count(servers, "#app_install"));
        assertEquals(0, count(servers, "#app_update"));

        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // Changes the version code the package manager reports, so the next enable call sees a new
        // version.
        info.setLongVersionCode(2);
        EmSdk.enableAutoTrack(install);
        servers.event("#app_update");
        assertEquals(1, count(servers, "#app_install"));
        servers.stop();
    }
}
