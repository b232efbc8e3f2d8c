// Stand-in for the ad-measurement SDK's ListenerRegistry: no measurement; it counts its starts.
package core;

import android.content.Context;

public class ListenerRegistry {
    private static final ListenerRegistry INSTANCE = new ListenerRegistry();
    public int starts;

    public static ListenerRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        starts++;
    }
}
