/*
 * Tracks activity page views and time on page through activity lifecycle callbacks once register
 * is called. onActivityResumed stores the page's URL, referrer and start time under the activity's
 * hash and sends a page view. onActivityPaused removes that entry and sends a leave event with the
 * duration. ReferrerHolder and PageHistory are static and shared, so each resumed page becomes the
 * next page's referrer and the current URL.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.OnActivityLifecycleCallback;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PageLifecycleTracker implements OnActivityLifecycleCallback {
    //页面开始时间记录
    public final Map pageStartInfo = new ConcurrentHashMap<String, JSONObject>();

    /**
     * The holder class delays creating the single instance until first use, and JVM class
     * initialisation creates it only once.
     */
    public static PageLifecycleTracker getInstance() {
        return PageLifecycleTracker.InstanceHolder.instance;
    }

    /**
     * 发送页面离开事件，包含浏览页面的时长
     * @param pageInfo pageProperties
     * @param activity 被统计的目标 Activity
     */
    public static void trackPageDuration(JSONObject pageInfo, Activity activity) throws JSONException {
        // Nothing is sent for activities excluded from screen tracking or when screen-view
        // tracking is turned off.
        AnalyseManager manager = AnalyseManager.getInstance();
        if (manager.isAutoTrackAppViewScreenIgnored(activity.getClass())) {
            return;
        }

        if (!manager.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
            return;
        }

        // The start time is taken out so that it is not sent with the event; a missing value reads
        // as 0.
        long pageStartTime = pageInfo.optLong("key_page_start_time");
        pageInfo.remove("key_page_start_time");

        // Uses the same monotonic clock as onActivityResumed. Example: start 10000 ms and now
        // 12345 ms give 2345 ms, rounded to 2.345 s. Below 0.05 s, including the 0 returned for a
        // negative span, nothing is sent.
        Float duration = TimeUtils.elapsedSeconds(pageStartTime,SystemClock.elapsedRealtime());
        if (duration < 0.05F) {
            return;
        }

        // #url is computed again here and replaces the value stored at resume.
        pageInfo.put("#url", PageInfoBuilder.getPageUrl(activity));
        pageInfo.put("#duration", duration);
        pageInfo.put("#screen_name", activity.getClass().getCanonicalName());

        ScreenInfoUtils.addScreenInfo(pageInfo, activity);

        PageTracker.trackPageLeaveEvent(activity, pageInfo);
    }

    /**
     * Sends the page view only when the activity is not excluded and screen-view tracking is on,
     * but it updates PageHistory in either case.
     */
    public static void trackPageView(String pageUrl, Activity activity) throws JSONException  {
        AnalyseManager manager = AnalyseManager.getInstance();
        if (!manager.isAutoTrackAppViewScreenIgnored(activity.getClass())
                && manager.isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW)) {
            JSONObject properties = new JSONObject();
            properties.put("#url", pageUrl);
            properties.put("#screen_name", activity.getClass().getCanonicalName());

            ScreenInfoUtils.addScreenInfo(properties, activity);
            PageTracker.trackPageView(activity, pageUrl, properties);
        }
        PageHistory.previousUrl = PageHistory.currentUrl;
        PageHistory.currentUrl = pageUrl;
    }


    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        try {
            String referrer = ReferrerHolder.referrerUrl;
            String pageUrl = PageInfoBuilder.getPageUrl(activity);
            JSONObject properties = new JSONObject();
            if (!TextUtils.isEmpty(referrer)) properties.put("#referrer", referrer);
            properties.put("#url", pageUrl);
            properties.put("key_page_start_time", SystemClock.elapsedRealtime());

            pageStartInfo.put(LifecycleManager.hash(activity), properties);
            ReferrerHolder.referrerUrl = pageUrl;

            trackPageView(pageUrl, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        try {
            final String activityHash = LifecycleManager.hash(activity);
            // remove instead of get gives one leave event per resume; a pause with no stored entry
            // sends nothing.
            JSONObject info = (JSONObject) pageStartInfo.remove(activityHash);
            if (info == null) {
                return;
            }
            trackPageDuration(info, activity);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }

    /**
     * Must be called before any of these callbacks can fire.
     */
    public void register() {
        LifecycleManager.addOnActivityLifecycleCallback(this);
    }

    public abstract static class InstanceHolder {
        public static final PageLifecycleTracker instance = new PageLifecycleTracker();
    }

}
