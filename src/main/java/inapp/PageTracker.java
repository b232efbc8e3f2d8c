/*
 * Sends page view and page leave events to AnalyseManager and keeps the chain of page URLs used as
 * referrers. A page view moves PageHistory's current URL into the previous slot and records the
 * new one, then merges page info and any sanitized ScreenAutoTracker properties before sending
 * #app_page_view. A page leave takes info prepared elsewhere, such as by FragmentTracker, turns
 * its stored start time into #duration through TimeUtils.elapsedSeconds, and sends #app_page_leave
 * unless the duration is under 0.05. Both sending paths stop early when AnalyseManager is not
 * enabled.
 */
package inapp;

import ai.solsavia.analyse.ScreenAutoTracker;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;

import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Tracks page views and page leaves for Activities and Fragments.
 */
public abstract class PageTracker {
    public static final String LOG_PREFIX = PageTracker.class.getSimpleName() + ": ";

    /**
     * Holds start info keyed by fragment hash code, written by trackFragmentStart in this class.
     * It is a separate map from FragmentTracker's instance field of the same name.
     */
    public static final Map fragmentStartInfos = new ConcurrentHashMap();

    public static void trackScreenView(Object fragment) {
        try {
            // An ignored fragment class produces no page view. Any failure, including a
            // JSONException from trackPageView, is logged here.
            if (AnalyseManager.getInstance().isAutoTrackAppViewScreenIgnored(fragment.getClass())) {
                SLogKt.sLogD(LOG_PREFIX + "trackFragmentViewScreen fragment class ignored, return " + fragment);
            } else {

                JSONObject pageInfo = PageInfoBuilder.getFragmentPageInfo(null, fragment);
                trackPageView(fragment, PageInfoBuilder.getPageUrl(fragment), pageInfo);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "trackFragmentViewScreen failed: ", e);
        }
    }

    /**
     * The enabled check comes first, so a disabled manager leaves PageHistory untouched. Callers
     * must handle JSONException.
     */
    public static void trackPageView(Object page, String pageUrl, JSONObject pageInfo) throws JSONException {
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }

        JSONObject properties = new JSONObject();
        // The chained assignment sets both the local variable and PageHistory.previousUrl to the
        // old current URL before currentUrl is replaced. For example, after views of A and then B,
        // the event for B carries #referrer A and #url B.
        String previousUrl = PageHistory.previousUrl = PageHistory.currentUrl;
        PageHistory.currentUrl = pageUrl;
        if (!TextUtils.isEmpty(previousUrl)) {
            properties.put("#referrer", PageHistory.previousUrl);
        }

        properties.put("#url", PageHistory.currentUrl);
        // Page info is merged after #url and #referrer are set, and the page's own tracker
        // properties are merged after that.
        JsonUtils.mergeProperties(pageInfo, properties, null);

        if (page instanceof ScreenAutoTracker) {
            ScreenAutoTracker autoTrackObj = (ScreenAutoTracker) page;
            JSONObject trackProperties = autoTrackObj.getTrackProperties();
            if (trackProperties != null) {
                if (PropertySanitizer.sanitizeProperties(trackProperties, "#", null)) {
                    JsonUtils.mergeProperties(trackProperties, properties, null);
                } else {
                    SLogKt.sLogW(LOG_PREFIX + "The properties contains invalid key or value: " + trackProperties);
                }
            }
        }

        AnalyseManager.getInstance().trackInternal("#app_page_view", properties);
    }

    public static void trackPageLeaveEvent(Object fragment, JSONObject pageInfo) throws JSONException {
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }
        // The tracker properties are merged into the caller's pageInfo object itself, which is
        // then sent as the event.
        if (fragment instanceof ScreenAutoTracker) {
            JSONObject properties = ((ScreenAutoTracker) fragment).getTrackProperties();
            if (properties != null) {
                if (PropertySanitizer.sanitizeProperties(properties, "#", null)) {
                    JsonUtils.mergeProperties(properties, pageInfo, null);
                } else {
                    SLogKt.sLogW(LOG_PREFIX + "track page leave event invalid properties: " + properties);
                }
            }
        }
        AnalyseManager.getInstance().trackInternal("#app_page_leave", pageInfo);
    }

    /**
     * Unlike FragmentTracker.trackFragmentStart, this catches only JSONException, so any other
     * runtime exception reaches the caller.
     */
    public static void trackFragmentStart(Object fragment) {
        try {
            JSONObject properties = new JSONObject();
            properties.put("key_page_start_time", SystemClock.elapsedRealtime());
            String pageUrl = PageInfoBuilder.getPageUrl(fragment);
            properties.put("#url", pageUrl);
            String referrer = ReferrerHolder.referrerUrl;
            if (!TextUtils.isEmpty(referrer)) {
                properties.put("#referrer", referrer);
            }

            JsonUtils.copyProperties(PageInfoBuilder.getFragmentPageInfo(null, fragment), properties);
            fragmentStartInfos.put(fragment.hashCode(), properties);
            // ReferrerHolder is shared with FragmentTracker and is separate from PageHistory,
            // which trackPageView uses.
            ReferrerHolder.referrerUrl = pageUrl;
        } catch (JSONException e) {
            DevLogKt.logW(LOG_PREFIX + "trackFragmentStart failed: " + e);
        }
    }

    public static void trackPageLeave(Object page, JSONObject pageInfo) {
        try {
            // optLong gives 0 when the key is missing. The key is then removed so it is not sent
            // as an event property.
            long startTime = pageInfo.optLong("key_page_start_time");
            pageInfo.remove("key_page_start_time");
            Float duration = TimeUtils.elapsedSeconds(startTime, SystemClock.elapsedRealtime());
            // Leaves with a duration under 0.05 are dropped. Because the comparison is negated, a
            // NaN duration is still sent, and a null Float throws on unboxing, which is caught
            // below.
            if (!(duration < 0.05F)) {
                pageInfo.put("#duration", duration);
                PageTracker.trackPageLeaveEvent(page, pageInfo);
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), LOG_PREFIX, "trackPageLeaveEvent failed: ", e);
        }
    }
}
