/*
 * Opens PushActionActivity with a preview payload naming campaign 12. It checks that the
 * campaign's message is loaded and shown, and that no #iam_shown event is tracked for it.
 */
package ai.solsavia.push;

import ai.solsavia.push.components.PushActionActivity;
import ai.solsavia.push.iam.InAppMessageListener;
import ai.solsavia.push.iam.model.InAppCampaign;
import ai.solsavia.sdk.EmSdk;

import android.content.Intent;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import testing.LoadedWebViews;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P9: a preview push shows the campaign's message from the server without tracking it. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebViews.class)
public class InAppPreviewTest {
    @Test
    public void previewIsShownUntracked() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        InAppCampaign[] shown = new InAppCampaign[1];
        EmSdk.registerInAppMessageListener(new InAppMessageListener() {
            @Override
            public void onInAppMessageShown(InAppCampaign campaign) { shown[0] = campaign; }
        });
        // The payload carries only a title and iam_preview_id; the message content comes from the
        // server, as the "Level bonus" check below shows.
        String payload = new JSONObject().put("title", "Preview").put("iam_preview_id", "12").toString();
        // The JSON is passed as the payload_data string extra of the intent that starts the
        // activity.
        Robolectric.buildActivity(PushActionActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PushActionActivity.class).putExtra("payload_data", payload)).setup();

        Servers.await(() -> LoadedWebViews.LOADED.size() == 1);
        WebView webView = LoadedWebViews.LOADED.get(0);
        assertTrue(shadowOf(webView).getLastLoadDataWithBaseURL().data.contains("Level bonus"));
        LoadedWebViews.finishLoading(webView);
        Servers.await(() -> shown[0] != null);
        // The preview id was sent as the string "12", but the campaign reports it as the int 12.
        assertEquals(12, shown[0].getCampaignId());
        // A marker is tracked and awaited so that the #iam_shown check below runs on events
        // recorded after the show.
        EmSdk.track("marker");
        servers.event("marker");
        assertTrue(servers.analytics.events().stream().noneMatch(e -> "#iam_shown".equals(e.optString("eid"))));
        servers.stop();
    }
}
