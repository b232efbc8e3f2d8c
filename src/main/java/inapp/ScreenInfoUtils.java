/*
 * Adds the activity's class name and a display title to event properties, taking the title from
 * the action bar first, then the activity, then the manifest label.
 */
package inapp;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import org.json.JSONObject;

/**
 * 屏幕信息工具类，提供对屏幕信息的各种处理方法
 */
public abstract class ScreenInfoUtils {

    public static void addScreenInfo(JSONObject props, Activity activity) {
        try {
            // getCanonicalName is null for anonymous or local classes, and put with a null value
            // removes the key.
            props.put("#screen_name", activity.getClass().getCanonicalName());
            // If getTitle returns null, toString throws and the catch leaves only #screen_name.
            String title = activity.getTitle().toString();
            String actionbarTitle = ViewPathUtils.getActionBarTitle(activity);
            if (!TextUtils.isEmpty(actionbarTitle)) {
                title = actionbarTitle;
            }
            if (TextUtils.isEmpty(title)) {
                PackageManager packageManager = activity.getPackageManager();
                if (packageManager != null) {
                    // getActivityInfo can throw NameNotFoundException, and the catch then drops
                    // only the title.
                    ActivityInfo info = packageManager.getActivityInfo(activity.getComponentName(), 0);
                    title = info.loadLabel(packageManager).toString();
                }
            }
            if (!TextUtils.isEmpty(title)) {
                props.put("#title", title);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
