/*
 * Tracks two level_up events against campaign 12 from the test servers. The matching event is
 * followed to a loaded WebView and to its display over the activity. It is then followed to an
 * #iam_shown event and a stored show count.
 */
package ai.solsavia.push;

import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.push.iam.InAppMessageListener;
import ai.solsavia.push.iam.model.InAppCampaign;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.LoadedWebViews;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P8: an event that meets a campaign's conditions brings its message over the activity. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebViews.class)
public class InAppMessageTest {
    @Test
    public void matchingEventShowsTheCampaignsMessage() throws Exception {
        Servers servers = new Servers();
        Activity activity = Servers.startSdk().get();
        // A one-element array lets the listener hand the shown campaign out of its anonymous
        // class.
        InAppCampaign[] shown = new InAppCampaign[1];
        EmSdk.registerInAppMessageListener(new InAppMessageListener() {
            @Override
            public void onInAppMessageShown(InAppCampaign campaign) {
                shown[0] = campaign;
            }
        });

        // Two levels are tracked; the checks below allow one WebView load and one /iam/nc request,
        // so only one of these events is expected to bring the message.
        EmSdk.track("level_up", new JSONObject().put("level", 2));
        EmSdk.track("level_up", new JSONObject().put("level", 7));
        Servers.await(() -> LoadedWebViews.LOADED.size() == 1);
        assertEquals(1, servers.analytics.bodies("/iam/nc").size());
        WebView webView = LoadedWebViews.LOADED.get(0);
        // The loaded HTML must hold the campaign's text, here "Level bonus".
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Level bonus"));

        LoadedWebViews.finishLoading(webView);
        Servers.await(() -> shown[0] != null);
        // The WebView's root is the activity's decor view, so the message sits in that activity's
        // window.
        assertSame(activity.getWindow().getDecorView(), webView.getRootView());
        assertEquals("12", servers.event("#iam_shown").getJSONObject("props").getString("#campaign_id"));
        // The campaign's record in preferences lives under a key ending in its id and must count
        // one show.
        assertEquals(1, new JSONObject(SPUtils.getString("iam_campaign_info_12", "{}")).getInt("showCount"));
        servers.stop();
    }
}
