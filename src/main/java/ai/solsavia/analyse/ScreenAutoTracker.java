package ai.solsavia.analyse;

import org.json.JSONObject;

/**
 * Implemented by a screen that names its own page URL and page properties.
 */
public interface ScreenAutoTracker {
    String getScreenUrl();

    JSONObject getTrackProperties();
}
