/*
 * Receives analytics events from JavaScript running in a WebView, as a JSON array string, through
 * the track bridge method. The bridge method only checks and logs the string, then queues the
 * parsing on the pool from SingleThreadUtils so the JavaScript call returns at once. The queued
 * task passes each array element to EventTracker's HTML event handling. Any parse error ends the
 * current batch.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import androidx.annotation.Keep;

import inapp.ErrorLogUtils;
import inapp.EventTracker;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Javascript 与 Android 通信接口类
 */
@Keep
public class JsInterface {


    private static final String TAG = JsInterface.class.getSimpleName() + ": ";

    @JavascriptInterface
    public void track(String eventsInfo) {
        if (TextUtils.isEmpty(eventsInfo)) {
            return;
        }

        DevLogKt.logD(TAG + "track event: " + eventsInfo);

        // Parsing and tracking happen off the JavaScript bridge thread.
        SingleThreadUtils.getSinglePool().execute(() -> trackFromH5(eventsInfo));
    }

    /**
     * h5 采集数据
     *
     * @param eventString 事件字符串
     */
    private static void trackFromH5(String eventString) {
        if (TextUtils.isEmpty(eventString)) {
            return;
        }
        // A string that is not a JSON array, or an element that is not an object, throws and stops
        // the loop. Elements before the bad one have already been tracked.
        try {
            JSONArray events = new JSONArray(eventString);
            for (int i = 0; i < events.length(); ++i) {
                JSONObject event = events.getJSONObject(i);
                String trackerTag = EventTracker.logTag;
                EventTracker.EventTrackerHolder.instance.trackHtmlEvent(event);
            }
        } catch (Throwable ignored) {
            ErrorLogUtils.logError(ignored, new StringBuilder().append(TAG).append("Exception occurred when track data from H5: "));
        }
    }
}
