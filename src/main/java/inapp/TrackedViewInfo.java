/*
 * Groups an activity, a target object and a view into one mutable record, with no null checks.
 */
package inapp;

import android.app.Activity;
import android.view.View;

public class TrackedViewInfo {
    public Activity activity;
    public Object target;
    public View view;

    public TrackedViewInfo(Activity activity, Object target, View view) {
        this.activity = activity;
        this.target = target;
        this.view = view;
    }
}
