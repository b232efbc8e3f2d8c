/*
 * Drives activities and a fragment through Robolectric with screen-view tracking on and one
 * activity class ignored. It then checks the page view, the page leave with its duration, and that
 * no event names the ignored screen. The nested classes exist so that each has its own canonical
 * name for #screen_name and #url.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.aop.FragmentTrackHelper;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;

import java.time.Duration;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A9: screens and fragments report views and leaves with the time spent; ignored screens don't. */
@RunWith(RobolectricTestRunner.class)
public class PageViewTest {
    /**
     * Empty subclasses: only their distinct canonical names matter to the assertions.
     */
    public static class ShopActivity extends Activity {
    }

    public static class SettingsActivity extends Activity {
    }

    public static class InventoryFragment extends Fragment {
    }

    @Test
    public void pageViewsAndLeavesAreTracked() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EmSdk.enableAutoTrack(List.of(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW));
        EmSdk.ignoreAutoTrackScreens(List.of(SettingsActivity.class));

        // The ignored activity is set up and paused before the tracked one, so anything it
        // produced would be among the events scanned at the end.
        Robolectric.buildActivity(SettingsActivity.class).setup().pause();
        Robolectric.buildActivity(ShopActivity.class).setup();
        // The start screen has a view of its own, without a referrer, when the server's settings come first.
        JSONObject view = servers.event("#app_page_view", "#referrer").getJSONObject("props");
        assertEquals(ShopActivity.class.getCanonicalName(), view.getString("#screen_name"));

        // A fragment hidden before it was ever shown leaves no page.
        FragmentTrackHelper.trackOnHiddenChanged(new InventoryFragment(), true);
        InventoryFragment fragment = new InventoryFragment();
        EmSdk.trackPageView(fragment);
        // Idling the paused main looper for 3 seconds also moves Robolectric's system clock, which
        // is the time the leave is expected to report.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        EmSdk.trackPageLeave(fragment);
        JSONObject leave = servers.event("#app_page_leave").getJSONObject("props");
        assertEquals(InventoryFragment.class.getCanonicalName(), leave.getString("#url"));
        // The 0.001 tolerance absorbs floating-point noise around the 3.0 seconds idled above.
        assertEquals(3.0, leave.getDouble("#duration"), 0.001);
        // Every received event is scanned; one whose props name the ignored activity fails the
        // test.
        for (JSONObject event : servers.analytics.events()) {
            JSONObject props = event.optJSONObject("props");
            assertEquals(false, props != null && SettingsActivity.class.getCanonicalName().equals(props.optString("#screen_name")));
        }
        servers.stop();
    }
}
