/*
 * Feeds CustomWebViewClient main-frame GET requests and checks, scheme by scheme, whether it lets
 * the WebView load the URL or takes over and starts an activity. Ordinary https pages return false
 * and start nothing. The nativebrowser and nativewebview schemes unwrap a percent-encoded url
 * parameter and open it in an external viewer or in WebViewActivity. Store links in both web and
 * market form go to the com.android.vending package, and intent URIs become intents for their
 * named package. LifecycleManager is registered first, and each started intent is read from the
 * built activity.
 */
package ai.solsavia.web;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.web.activity.WebViewActivity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** W3: web links stay in place; app links go to their apps. */
@RunWith(RobolectricTestRunner.class)
public class LinkRoutingTest {
    /**
     * Minimal WebResourceRequest: every request is a main-frame GET with a user gesture and no
     * redirect, so only the URL differs between cases.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void linksAreRoutedByScheme() {
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CustomWebViewClient client = new CustomWebViewClient();
        WebView view = new WebView(activity);

        // A false return means the WebView loads the page itself, and no activity may be launched.
        assertFalse(client.shouldOverrideUrlLoading(view, request("https://help.example/page")));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The url query parameter is percent-decoded, with %3A%2F%2F becoming ://, and the result
        // becomes the ACTION_VIEW data.
        assertTrue(client.shouldOverrideUrlLoading(view, request("nativebrowser://open?url=https%3A%2F%2Fshop.example")));
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://shop.example", browser.getDataString());

        // The same unwrapping applies, but the target is WebViewActivity, with the decoded address
        // in its Url extra.
        assertTrue(client.shouldOverrideUrlLoading(view, request("nativewebview://open?url=https%3A%2F%2Fhelp.example")));
        Intent web = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("https://help.example", web.getStringExtra("Url"));

        // A web link on the store's host is diverted to the store package instead of loading in
        // place.
        assertTrue(client.shouldOverrideUrlLoading(view, request("https://play.google.com/store/apps/details?id=a.b")));
        assertEquals("com.android.vending", shadowOf(activity).getNextStartedActivity().getPackage());

        // market: links keep their original URI as the intent data and only gain the store
        // package.
        assertTrue(client.shouldOverrideUrlLoading(view, request("market://details?id=a.b")));
        Intent market = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.android.vending", market.getPackage());
        assertEquals("market://details?id=a.b", market.getDataString());

        // The intent: URI is parsed in the platform's intent URI format, so its package= element
        // becomes the started intent's package.
        assertTrue(client.shouldOverrideUrlLoading(view, request("intent://scan/#Intent;scheme=zxing;package=com.google.zxing.client.android;end")));
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android", app.getPackage());
    }
}
