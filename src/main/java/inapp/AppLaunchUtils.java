/*
 * Collects the current foreground activity's intent as a JSON launch string, reads the app's own
 * package info and holds a shared email-format pattern. buildLaunchData gets the activity from the
 * lifecycle manager, so it yields data only once that manager has a current activity.
 */
package inapp;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.ConvertUtils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.BaseBundle;
import android.text.TextUtils;

import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * 获取 App 启动数据与包信息的公共方法
 */
public abstract class AppLaunchUtils {

    /**
     * Returns "" when there is no current activity, its intent is null, or neither a data string
     * nor a usable extra was found. For an intent with a data string and one extra id=5, the
     * result holds a "url" key with that string and a "data" object {"id":5}.
     */
    public static String buildLaunchData() {
        JSONObject jsonObject = new JSONObject();
        Activity current = LifecycleManager.getActivity();
        if (current != null) {
            try {
                Intent intent = current.getIntent();
                if (intent == null) return "";

                String data = intent.getDataString();
                if (data == null) data = "";
                if (!TextUtils.isEmpty(data)) jsonObject.put("url", data);


                BaseBundle extras = intent.getExtras();
                JSONObject dataJo = null;
                if (extras != null) {
                    Set<String> keys = extras.keySet();
                    dataJo = new JSONObject();
                    for (String s : keys) {
                        Object value = extras.get(s);
                        Object wrapped = ConvertUtils.wrap(value);
                        // Extras whose wrapped value is null or JSONObject.NULL are skipped, so a
                        // bundle holding only nulls adds no "data" key.
                        if (wrapped != null && wrapped != JSONObject.NULL) {
                            dataJo.put(s, ConvertUtils.wrap(value));
                        }
                    }
                }
                if (dataJo != null && dataJo.length() > 0) jsonObject.put("data", dataJo);

            } catch (Throwable e) {

            }
        }
        // An exception while reading the intent is swallowed, and any keys already put are still
        // returned.
        return jsonObject.length() != 0 ? jsonObject.toString() : "";
    }

    public static PackageInfo getPackageInfo() throws PackageManager.NameNotFoundException {
        Context context = ContextUtils.getApplication();
        // Flags 0 fetch only the basic fields; this throws NameNotFoundException if the package
        // manager cannot find the app's own package.
        PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        return packageInfo;
    }

    /**
     * Characters before '@', then a domain, a dot, and at least two ASCII letters.
     */
    public static final Pattern emailPattern = Pattern.compile("^[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+\\.[a-zA-Z]{2,}$");
}
