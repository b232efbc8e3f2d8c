/*
 * Holds one analytics event, stamped with wall-clock time and the SDK key when it is constructed,
 * and renders it as JSON. When fullEvent is set, toJson returns that object with only cdid updated
 * instead of building a new one.
 */
package inapp;

import ai.solsavia.analyse.core.SDKConfiguration;

import android.text.TextUtils;

import org.json.JSONObject;

public class EventRecord {

    public String eventId;
    public JSONObject props;

    public long timestamp;
    public final String sdkKey;

    public JSONObject fullEvent;

    public EventRecord(String eventId) {
        this.eventId = eventId;
        this.timestamp = System.currentTimeMillis();
        this.sdkKey = SDKConfiguration.getSdkKey();
    }

    public JSONObject toJson() {
        try {
            String uniqueId = SDKConfiguration.getUserId();
            // cdid is written into the stored object itself, so the caller's JSON gains it too.
            if (fullEvent != null) {
                if (!TextUtils.isEmpty(uniqueId)) {
                    fullEvent.put("cdid", uniqueId);
                }
                return fullEvent;
            }

            JSONObject event = new JSONObject();

            event.put("ts", timestamp);
            event.put("eid", eventId);

            if (!TextUtils.isEmpty(uniqueId)) {
                event.put("cdid", uniqueId);
            }

            // Null or empty props are left out, so such an event carries only ts, eid and possibly
            // cdid.
            if (props != null && props.length() > 0) {
                event.put("props", props);
            }

            return event;

        } catch (Throwable e) {
        }
        // Reached only if building the JSON throws, in which case callers get null.
        return null;
    }
}
