// Stand-in for the ad-measurement SDK's StateManager: no measurement; it counts its starts.
package core;

import android.content.Context;

public class StateManager {
    private static final StateManager INSTANCE = new StateManager();
    public int starts;

    public static StateManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        starts++;
    }
}
