/*
 * Brings up campaign 12's message by tracking level_up, then plays the page's side through the
 * bridge named "sdk": first a click with custom key-values, then a close. Each step is checked
 * twice, once as an event on the test server and once as a call to the registered listener.
 */
package ai.solsavia.push;

import ai.solsavia.push.iam.InAppMessageListener;
import ai.solsavia.push.iam.model.InAppAction;
import ai.solsavia.push.iam.model.InAppCampaign;
import ai.solsavia.sdk.EmSdk;
import ai.solsavia.web.BaseJsBridge;

import android.os.Looper;
import android.webkit.WebView;

import java.time.Duration;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import testing.LoadedWebViews;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** P10: the message's page reports a click and a close; both are tracked and heard. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = LoadedWebViews.class)
public class InAppClickCloseTest {
    @Test
    public void clickAndCloseAreTrackedAndHeard() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        // Slot 0 holds the clicked action, slot 1 the custom data and slot 2 the dismissed
        // campaign; the callbacks write here because captured locals must be effectively final.
        Object[] heard = new Object[3];
        EmSdk.registerInAppMessageListener(new InAppMessageListener() {
            @Override
            public void onInAppMessageClicked(InAppCampaign campaign, InAppAction action) { heard[0] = action; }

            @Override
            public void handleInAppMessageCustomAction(Map<String, ?> customData) { heard[1] = customData; }

            @Override
            public void onInAppMessageDismissed(InAppCampaign campaign) { heard[2] = campaign; }
        });
        EmSdk.track("level_up", new JSONObject().put("level", 9));
        Servers.await(() -> LoadedWebViews.LOADED.size() == 1);
        WebView webView = LoadedWebViews.LOADED.get(0);
        // Completes the WebView load by hand; #iam_shown is awaited after this.
        LoadedWebViews.finishLoading(webView);
        servers.event("#iam_shown");

        BaseJsBridge page = (BaseJsBridge) shadowOf(webView).getJavascriptInterface("sdk");
        // The command names method iamClick with action type 0 and kvs, a JSON object held as a
        // string: the Java escapes give \" inside the outer JSON, which in turn unescape to
        // {"reward":"gem"}.
        page.executeM("{\"cb\":\"f\",\"data\":{\"m\":\"iamClick\",\"param\":{\"type\":0,\"kvs\":\"{\\\"reward\\\":\\\"gem\\\"}\"}}}");
        assertEquals("12", servers.event("#iam_clicked").getJSONObject("props").getString("#campaign_id"));
        Servers.await(() -> heard[1] != null);
        // The kvs string must reach the custom-action callback already parsed into a map.
        assertEquals("gem", ((Map<?, ?>) heard[1]).get("reward"));
        assertEquals(0, ((InAppAction) heard[0]).getActionType());

        page.executeM("{\"cb\":\"f\",\"data\":{\"m\":\"close\"}}");
        // Idling one second runs main-looper work posted by the close before the detach check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        servers.event("#iam_closed");
        Servers.await(() -> heard[2] != null);
        // The closed message's WebView must no longer be attached to a window.
        assertFalse(webView.isAttachedToWindow());
        servers.stop();
    }
}
