package inapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The properties of an event as a track listener sees them: a copy, so the listener cannot
 * change what is stored.
 */
public final class TrackProperties extends JSONObject {
    public TrackProperties(JSONObject properties) throws JSONException {
        super(properties == null ? "{}" : properties.toString());
    }
}
