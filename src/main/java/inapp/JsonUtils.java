package inapp;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Copies properties between JSON objects and turns values JSON cannot carry into text.
 */
public abstract class JsonUtils {

    /**
     * Copies every key of source into dest, replacing dest's value for a key both hold.
     */
    public static void copyProperties(JSONObject source, JSONObject dest) {
        merge(source, dest, null);
    }

    public static void merge(JSONObject source, JSONObject dest) {
        merge(source, dest, null);
    }

    public static void mergeProperties(JSONObject source, JSONObject dest, Set<String> excludedKeys) {
        merge(source, dest, excludedKeys);
    }

    /**
     * Copies the keys of source into dest, leaving out those in excludedKeys (none when null).
     */
    public static void merge(JSONObject source, JSONObject dest, Set<String> excludedKeys) {
        if (source == null || dest == null) {
            return;
        }
        try {
            Iterator<String> keys = source.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                if (excludedKeys == null || !excludedKeys.contains(key)) {
                    dest.put(key, source.get(key));
                }
            }
        } catch (JSONException e) {
            ErrorLogUtils.logError(e, new StringBuilder("JsonUtils merge failed: "));
        }
    }

    /**
     * Writes each Date value as local time text, e.g. "2024-05-01 08:30:00.000", in place.
     */
    public static void enrich(JSONObject properties) throws JSONException {
        if (properties == null) {
            return;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", TimeUtils.chineseLocale);
        Iterator<String> keys = properties.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = properties.get(key);
            if (value instanceof Date) {
                properties.put(key, format.format((Date) value));
            }
        }
    }
}
