/*
 * Reduces raw sensor angles from OrientationEventListener to 0, 90, 180 or 270 and stores the
 * result in orientation.
 */
package inapp;

import android.content.Context;
import android.view.OrientationEventListener;

public class OrientationTracker extends OrientationEventListener {

    public boolean listening = true;

    // One of 0, 90, 180, 270
    public int orientation;

    public OrientationTracker(Context context, int rate) {
        super(context, rate);
    }

    @Override
    public void onOrientationChanged(int orientation) {

        // The platform reports ORIENTATION_UNKNOWN when the device is near flat. The last stored
        // value is kept.
        if (orientation == ORIENTATION_UNKNOWN) {
            return;
        }

        int newOrientation;

        // Wraps around 0: 350 and 20 give 0, 100 gives 90, 200 gives 180 and 300 gives 270.
        // Exactly 45, 135, 225 or 315 match no branch.
        if (orientation < 45 || orientation > 315) {
            newOrientation = 0;
        } else if (orientation > 45 && orientation < 135) {
            newOrientation = 90;
        } else if (orientation > 135 && orientation < 225) {
            newOrientation = 180;
        } else if (orientation > 225 && orientation < 315) {
            newOrientation = 270;
        } else {
            // Exactly on a boundary: keep the previous value
            return;
        }

        this.orientation = newOrientation;
    }

}
