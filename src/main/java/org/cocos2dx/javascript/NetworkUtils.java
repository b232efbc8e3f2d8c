/*
 * Answers connectivity questions from the active network reported by ConnectivityManager, and
 * opens the system Wi-Fi picker. Each query returns false when the service or an active network is
 * missing.
 */
package org.cocos2dx.javascript;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
    /**
     * Throws so the class cannot be instantiated, even through reflection.
     */
    private NetworkUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * Requires both isConnected and the CONNECTED state on the active network.
     */
    public static boolean isConnected() {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) AppActivity.app
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isConnected()
                        && mNetworkInfo.getState() == NetworkInfo.State.CONNECTED;
            }
        }
        return false;
    }

    public static boolean isMobile() {
        ConnectivityManager cm = (ConnectivityManager) AppActivity.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // 无可用网络
        if (info == null) {
            return false;
        }
        // Only the active network's type is compared, so while Wi-Fi is active isMobile is false
        // even if mobile data is also up; isWifi works the same way.
        return info.getType() == ConnectivityManager.TYPE_MOBILE;
    }
    public static boolean isWifi() {
        ConnectivityManager cm = (ConnectivityManager) AppActivity.app.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        // 无可用网络
        if (info == null) {
            return false;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI;
    }


    public static void openSetting() {
        Intent setting =new Intent();
        // This action string is the platform's Wi-Fi picker action; AppActivity.app is an
        // activity, so no new-task flag is needed.
        setting.setAction("android.net.wifi.PICK_WIFI_NETWORK");
        AppActivity.app.startActivity(setting);
    }
}
