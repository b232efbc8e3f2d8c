// Stand-in for the ad-measurement SDK's ScreenMonitor: no measurement; it counts its starts.
package core;

import android.content.Context;

public class ScreenMonitor {
    private static final ScreenMonitor INSTANCE = new ScreenMonitor();
    public int starts;

    public static ScreenMonitor getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        starts++;
    }
}
