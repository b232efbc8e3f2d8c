/*
 * Turns a map of property value lists into a JSON object, checks it with PropertySanitizer, and
 * passes it to EventTracker to be saved asynchronously, but only while AnalyseManager reports that
 * the SDK is enabled. Each non-empty key becomes a JSON array, with Date values stored as epoch
 * milliseconds.
 */
package inapp;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.text.TextUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 数据上报类
 */

public class EventReporter {
    public static final String TAG = EventReporter.class.getSimpleName() + ": ";

    /**
     * 追踪事件属性
     *
     * @param eventName  事件名
     * @param properties 属性
     */
    public final void trackProperties(String eventName, Map<String, List<Object>> properties) {
        // A null or empty map sends nothing at all.
        if (properties != null && !properties.isEmpty()) {
            try {
                JSONObject mutateProperties = new JSONObject();
                for (String key : properties.keySet()) {
                    if (TextUtils.isEmpty(key)) {
                        continue;
                    }

                    // A null list throws inside the loop below, and the catch then drops the whole
                    // event.
                    List<Object> vs = properties.get(key);
                    JSONArray jsonArray = new JSONArray();

                    for (Object value : vs) {
                        if (value instanceof Date) {
                            jsonArray.put(((Date) value).getTime());
                        } else {
                            jsonArray.put(value);
                        }
                    }

                    mutateProperties.put(key, jsonArray);
                }

                // A false result only logs a warning; the event is still sent with whatever the
                // object holds after this call.
                boolean validateProperties = PropertySanitizer.sanitizeProperties(mutateProperties, "#", null);
                if (!validateProperties) {
                    SLogKt.sLogW(TAG + "The properties contains invalid key or value: " + mutateProperties);
                }

                // Sends only if at least one key remains in the object after sanitizing.
                if (mutateProperties.length() > 0) {
                    sendEvent(eventName, mutateProperties);
                }
            } catch (Throwable th) {
                SLogKt.sLogW(TAG + "trackProperties failed, the event is dropped: " + th);
            }
        }
    }

    /**
     * SDK 启用时异步保存事件
     */
    public void sendEvent(String eventName, JSONObject properties) {
        // While the SDK is disabled, events are dropped silently and never queued.
        if (!AnalyseManager.getInstance().isEnabled()) {
            return;
        }
        EventTracker.EventTrackerHolder.instance.saveEventAsync(eventName, properties);
    }
}
