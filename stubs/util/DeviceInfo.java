// Stand-in for the ad-measurement SDK's DeviceInfo: no measurement; it counts its starts.
package util;

import android.content.Context;

public class DeviceInfo {
    public static int starts;

    public static void init(Context context) {
        starts++;
    }
}
