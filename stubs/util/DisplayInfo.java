// Stand-in for the ad-measurement SDK's DisplayInfo: no measurement; it counts its starts.
package util;

import android.content.Context;

public class DisplayInfo {
    public static int starts;

    public static void init(Context context) {
        starts++;
    }
}
