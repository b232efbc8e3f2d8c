// Stand-in for the ad-measurement SDK's SessionRegistry: no measurement; it counts its starts.
package core;

import android.content.Context;

public class SessionRegistry {
    private static final SessionRegistry INSTANCE = new SessionRegistry();
    public int starts;

    public static SessionRegistry getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        starts++;
    }
}
