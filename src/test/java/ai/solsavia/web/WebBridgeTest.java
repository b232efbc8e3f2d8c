/*
 * Drives BaseJsBridge.executeM with the JSON envelope a page sends, which holds a callback name cb
 * and data with a method m and its param. It then reads back the JavaScript evaluated on the
 * controller's WebView. Successful calls are expected to answer f({"code":0}), and failures and
 * unknown methods f({"code":-1}). Side effects are checked on the activity's started intents, on
 * the controller's state and on the close callback.
 */
package ai.solsavia.web;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.web.activity.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W1: the page calls sdk.executeM and the app acts, then answers the page's callback. */
@RunWith(RobolectricTestRunner.class)
public class WebBridgeTest {
    /**
     * Set by the close callback handed to the controller, which makes the close method observable.
     */
    private final boolean[] closed = {false};
    private CustomWebController controller;
    private BaseJsBridge bridge;

    /**
     * Builds {"cb":"f","data":{"m":method,"param":param}} with param spliced in raw, so callers
     * pass JSON literals with strings already quoted. The main looper is idled before reading the
     * result so that work the bridge posts there has run.
     */
    private String call(String method, String param) {
        bridge.executeM("{\"cb\":\"f\",\"data\":{\"m\":\"" + method + "\",\"param\":" + param + "}}");
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(controller.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void eachBridgeMethodActsAndAnswersThePage() {
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        controller = new CustomWebController(activity, () -> closed[0] = true);
        bridge = new BaseJsBridge(controller);
        activity.setContentView(controller.getWebView());

        assertEquals("f({\"code\":0})", call("openBrowser", "\"https://shop.example/item\""));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example/item", browser.getDataString());

        call("openWebview", "\"https://help.example/\"");
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.example/", web.getStringExtra("Url"));

        // The test app's own package can be opened, so openApp answers 0, while an unknown package
        // answers -1.
        assertEquals("f({\"code\":0})", call("openApp", "\"" + activity.getPackageName() + "\""));
        assertEquals("f({\"code\":-1})", call("openApp", "\"no.such.app\""));

        // jsLoaded, setCloseVisible and close are checked by their effect on the controller and
        // the callback, not by their answers.
        call("jsLoaded", "true");
        assertTrue(controller.isJsLoaded);
        call("setCloseVisible", "false");
        assertFalse(controller.isCloseVisible());
        call("close", "true");
        assertTrue(closed[0]);

        assertEquals("f({\"code\":-1})", call("noSuchMethod", "1"));
    }
}
