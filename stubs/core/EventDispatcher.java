// Stand-in for the ad-measurement SDK's EventDispatcher: no measurement; it counts its starts.
package core;

import android.content.Context;

public class EventDispatcher {
    private static final EventDispatcher INSTANCE = new EventDispatcher();
    public int starts;

    public static EventDispatcher getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        starts++;
    }
}
