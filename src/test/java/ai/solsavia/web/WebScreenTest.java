/*
 * Opens WebViewActivity with a Url extra and inspects its view tree. The BaseWebView is the first
 * child of a FrameLayout that is the first child of the content view, and a CloseButton sits
 * directly in the content view. The first test expects the URL to load and the close button to
 * stay hidden, with back not finishing the activity, until five seconds of main-looper time pass.
 * After that the button shows, and a click on it finishes the activity. The second test expects
 * the window to use short-edges cutout mode.
 */
package ai.solsavia.web;

import ai.solsavia.web.activity.WebViewActivity;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import ai.solsavia.web.view.CloseButton;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebScreenTest {
    /**
     * setup() runs the activity through create, start, resume and visible, so the page load and
     * any delayed posts are already queued when the test receives it.
     */
    private ActivityController<WebViewActivity> open(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebViewActivity.class).putExtra("Url", url);
        return Robolectric.buildActivity(WebViewActivity.class, intent).setup();
    }

    /**
     * Scans only the direct children of the content view and fails the test if none of them is a
     * CloseButton.
     */
    private static CloseButton closeButton(WebViewActivity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof CloseButton) {
                return (CloseButton) content.getChildAt(i);
            }
        }
        throw new AssertionError("no close button");
    }

    /** W2: the page loads; the close button shows after 5 s; back reaches the page first. */
    @Test
    public void webScreenLoadsItsUrlAndUnlocksCloseAfterFiveSeconds() {
        WebViewActivity activity = open("https://help.example/faq").get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The casts follow the nesting this test expects, so a change in layout shows up as a
        // ClassCastException here.
        BaseWebView webView = (BaseWebView) ((FrameLayout) content.getChildAt(0)).getChildAt(0);
        assertEquals("https://help.example/faq", shadowOf(webView).getLastLoadedUrl());

        CloseButton close = closeButton(activity);
        assertEquals(View.GONE, close.getVisibility());
        // Before the delay, pressing back must leave the activity running.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // Advancing the main looper clock by five seconds runs the delayed reveal of the close
        // button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(View.VISIBLE, close.getVisibility());
        close.performClick();
        assertTrue(activity.isFinishing());
    }

    /** W4: the screen lays itself out into the display cutout. */
    @Test
    public void webScreenDrawsIntoTheCutout() {
        WebViewActivity activity = open("https://help.example/").get();
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
    }
}
