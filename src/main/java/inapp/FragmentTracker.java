/*
 * Turns fragment lifecycle and visibility callbacks into page start and page leave tracking. When
 * a trackable fragment becomes visible, trackFragmentStart stores its start time, URL, referrer
 * and page info in fragmentStartInfos and makes its URL the shared referrer for the next page.
 * When the fragment is hidden or finishes, trackFragmentPageLeave removes that entry and, unless
 * the fragment's class or screen-view tracking is switched off, rebuilds the page info and passes
 * it to PageTracker.trackPageLeave. A leave is only triggered for a fragment that has a stored
 * start entry.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class FragmentTracker implements TrackingCallback {
    public static final String LOG_PREFIX = FragmentTracker.class.getSimpleName() + ": ";
    /**
     * Keys are fragment hash codes boxed as Integer, and values are the JSONObject built at start.
     * Having an entry is what marks a fragment as started.
     */
    public final Map fragmentStartInfos = new ConcurrentHashMap();

    @Override
    public void onInit(Object fragment) {
        // Starts tracking at once only for a fragment that is both trackable and already visible.
        // Otherwise a later visibility or enabled change starts it.
        if (FragmentRegistry.isTrackable(fragment) && FragmentRegistry.isVisible(fragment)) {
            this.trackFragmentStart(fragment);
        }

    }

    /**
     * Readiness and view binding need no tracking here.
     */
    @Override
    public void onReady(Object fragment) {
    }

    @Override
    public void onViewBound(Object fragment, View view, Bundle savedInstanceState) {
    }

    @Override
    public void onVisibilityChanged(Object fragment, boolean isVisible) {
        // The isVisible argument is not used. FragmentRegistry.isVisible is queried again, so the
        // decision follows the registry's current view of the fragment.
        if (FragmentRegistry.isTrackable(fragment)) {
            // A page already started is not started again, and only a started page is left.
            if (FragmentRegistry.isVisible(fragment)) {
                if (!fragmentStartInfos.containsKey(fragment.hashCode())) {
                    this.trackFragmentStart(fragment);
                }
            } else if (fragmentStartInfos.containsKey(fragment.hashCode())) {
                this.trackFragmentPageLeave(fragment);
            }
        }

    }

    @Override
    public void onEnabledChanged(Object fragment, boolean isEnabled) {
        // Uses the same start and leave rules as onVisibilityChanged, again ignoring the boolean
        // argument in favour of FragmentRegistry.isVisible.
        if (FragmentRegistry.isTrackable(fragment)) {
            // A page already started is not started again, and only a started page is left.
            if (FragmentRegistry.isVisible(fragment)) {
                if (!fragmentStartInfos.containsKey(fragment.hashCode())) {
                    this.trackFragmentStart(fragment);
                }
            } else if (fragmentStartInfos.containsKey(fragment.hashCode())) {
                this.trackFragmentPageLeave(fragment);
            }
        }

    }

    @Override
    public void onFinish(Object fragment) {
        // A leave is sent only if a start was recorded, and exceptions are logged rather than
        // thrown, so nothing escapes the lifecycle callback.
        try {
            int fragmentHashCode = fragment.hashCode();
            if (fragmentStartInfos.containsKey(fragmentHashCode)) {
                this.trackFragmentPageLeave(fragment);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "fragment onPause failed: ", e);
        }
    }

    public final void trackFragmentStart(Object fragment) {
        try {
            JSONObject startInfo = new JSONObject();
            // elapsedRealtime counts milliseconds since boot, so the later duration does not shift
            // when the wall clock changes.
            startInfo.put("key_page_start_time", SystemClock.elapsedRealtime());
            String pageUrl = PageInfoBuilder.getPageUrl(fragment);
            startInfo.put("#url", pageUrl);
            // The referrer is the URL of the fragment page that started before this one. It is
            // read from ReferrerHolder before this method overwrites it.
            String referrerUrl = ReferrerHolder.referrerUrl;
            if (!TextUtils.isEmpty(referrerUrl)) {
                startInfo.put("#referrer", referrerUrl);
            }

            JsonUtils.copyProperties(PageInfoBuilder.getFragmentPageInfo(null, fragment), startInfo);
            fragmentStartInfos.put(fragment.hashCode(), startInfo);
            // The shared referrer is updated last, so it changes only after the start info has
            // been stored without an exception.
            ReferrerHolder.referrerUrl = pageUrl;
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "trackFragmentStart failed: ", e);
        }
    }


    public final void trackFragmentPageLeave(Object fragment) {
        try {
            int fragmentHashCode = fragment.hashCode();
            // The entry is removed before the ignore checks, so even a suppressed leave clears the
            // started state, and a later visibility change can start the page again.
            JSONObject savedInfo  = (JSONObject)fragmentStartInfos.remove(fragmentHashCode);

            if (AnalyseManager.getInstance().isAutoTrackAppViewScreenIgnored(fragment.getClass())) {
                SLogKt.sLogD(LOG_PREFIX + "trackPageLeave fragment class ignored,return " + fragment);
            } else {
                if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
                    SLogKt.sLogD(LOG_PREFIX + "AutoTrackEventType TRACK_SCREEN_VIEW ignored, return: " + fragment);
                } else {
                    // With no saved info, the start time falls back to 0 and the referrer to an
                    // empty string, which the isEmpty check below then leaves out.
                    long startTime = savedInfo == null ? 0L : savedInfo.optLong("key_page_start_time");
                    String referrerUrl = savedInfo == null ? "" : savedInfo.optString("#referrer");
                    JSONObject pageInfo = PageInfoBuilder.getFragmentPageInfo(null, fragment);

                    // The start time goes along only so that PageTracker.trackPageLeave can read
                    // it, remove it and compute #duration. #url is computed again from the
                    // fragment, not taken from the saved info.
                    pageInfo.put("key_page_start_time", startTime);
                    pageInfo.put("#url", PageInfoBuilder.getPageUrl(fragment));
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        pageInfo.put("#referrer", referrerUrl);
                    }

                    PageTracker.trackPageLeave(fragment, pageInfo);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "trackAppPageLeave failed: ", e);
        }

    }
}
