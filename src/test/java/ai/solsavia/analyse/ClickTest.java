/*
 * Lays out a Button in an activity and checks an explicit click's content, type, screen and
 * selector. It then turns on click auto-tracking and checks which further clicks are counted and
 * which are skipped.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import inapp.ViewClickTracker;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A10: a click reports its view; ignored views and view types report nothing. */
@RunWith(RobolectricTestRunner.class)
public class ClickTest {
    @Test
    public void clickCarriesTheViewAndIgnoredViewsAreSkipped() throws Exception {
        Servers servers = new Servers();
        Activity activity = Servers.startSdk().get();
        LinearLayout layout = new LinearLayout(activity);
        Button buy = new Button(activity);
        buy.setText("Buy");
        layout.addView(buy);
        activity.setContentView(layout);

        // An explicit click is tracked even though click auto-tracking has not been enabled yet.
        EmSdk.trackViewClick(buy);
        JSONObject click = servers.event("#app_click").getJSONObject("props");
        assertEquals("Buy", click.getString("#element_content"));
        assertEquals(Button.class.getName(), click.getString("#element_type"));
        assertEquals(Activity.class.getCanonicalName(), click.getString("#screen_name"));
        // The selector ends with each ancestor's class and index, here the layout and the button,
        // both at index 0.
        assertTrue(click.getString("#element_selector").endsWith("/android.widget.LinearLayout[0]/android.widget.Button[0]"));

        EmSdk.enableAutoTrack(List.of(EmAnalytics.AutoTrackEventType.TRACK_CLICK));
        // A one-letter view outside any layout is no keyboard key.
        Button key = new Button(activity);
        key.setText("A");
        ViewClickTracker.trackViewClick(key, false);
        Button ignored = new Button(activity);
        layout.addView(ignored);
        EmSdk.ignoreView(ignored);
        // This view was marked as ignored, so its click adds no event.
        ViewClickTracker.trackViewClick(ignored, false);
        EmSdk.ignoreViewTypes(List.of(Button.class));
        Button another = new Button(activity);
        layout.addView(another);
        // All Button types are ignored by now, so this click adds no event either.
        ViewClickTracker.trackViewClick(another, false);
        // Waiting for a marker tracked after the clicks gives the earlier events time to arrive
        // before they are counted.
        EmSdk.track("marker");
        servers.event("marker");
        // Two clicks are counted: the explicit one on Buy and the one-letter key; the ignored view
        // and the ignored type add none.
        assertEquals(2, servers.analytics.events().stream().filter(e -> "#app_click".equals(e.optString("eid"))).count());
        servers.stop();
    }
}
