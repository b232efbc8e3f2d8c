/*
 * Installs the SDK's JavaScript bridge on a WebView and calls it directly, as a page would. The
 * tracked event must then reach the test server with its properties.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.JsInterface;
import ai.solsavia.sdk.EmSdk;

import android.app.Activity;
import android.os.Looper;
import android.webkit.WebView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A11: a web page tracks events through the bridge that setJsBridge installs. */
@RunWith(RobolectricTestRunner.class)
public class WebEventsTest {
    @Test
    public void pageEventsAreStoredAndSent() throws Exception {
        Servers servers = new Servers();
        Activity activity = Servers.startSdk().get();
        WebView webView = new WebView(activity);
        EmSdk.setJsBridge(webView);
        // Runs pending main-looper tasks, so any work setJsBridge posted there is done before the
        // interface is looked up.
        shadowOf(Looper.getMainLooper()).idle();

        JsInterface bridge = (JsInterface) shadowOf(webView).getJavascriptInterface("EventTracker_JS_Bridge");
        // The bridge takes the text of a JSON array of events, each with an eid and props.
        bridge.track("[{\"eid\":\"web_buy\",\"props\":{\"item\":\"sword\"}}]");
        JSONObject event = servers.event("web_buy");
        assertEquals("sword", event.getJSONObject("props").getString("item"));
        servers.stop();
    }
}
