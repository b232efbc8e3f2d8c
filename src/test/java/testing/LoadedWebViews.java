package testing;

import android.webkit.WebView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWebView;

/**
 * The host has no web engine: this shadow keeps each web view that is handed HTML, so that a test
 * can finish its page load as the engine would.
 */
@Implements(WebView.class)
public class LoadedWebViews extends ShadowWebView {
    public static final List<WebView> LOADED = new CopyOnWriteArrayList<>();

    @RealObject
    private WebView webView;

    /** What the engine does once the page has loaded: tells the web view's client. */
    public static void finishLoading(WebView webView) {
        ShadowWebView shadow = Shadow.extract(webView);
        shadow.getWebViewClient().onPageFinished(webView, shadow.getLastLoadDataWithBaseURL().baseUrl);
    }

    @Implementation
    @Override
    protected void loadDataWithBaseURL(String baseUrl, String data, String mimeType, String encoding, String historyUrl) {
        super.loadDataWithBaseURL(baseUrl, data, mimeType, encoding, historyUrl);
        LOADED.add(webView);
    }
}
