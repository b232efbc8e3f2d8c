// Stand-in for the Adjust attribution SDK: no Adjust server; tracked events and session
// parameters are kept in this process, and the attribution is whatever was last set.
package com.adjust.sdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Adjust {
    public static final List<AdjustEvent> TRACKED = new ArrayList<>();
    public static final Map<String, String> SESSION_PARAMETERS = new HashMap<>();
    static AdjustAttribution attribution = new AdjustAttribution();

    public static void trackEvent(AdjustEvent event) {
        TRACKED.add(event);
    }

    public static AdjustAttribution getAttribution() {
        return attribution;
    }

    public static void addSessionCallbackParameter(String key, String value) {
        SESSION_PARAMETERS.put(key, value);
    }
}
