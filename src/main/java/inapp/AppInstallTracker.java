/*
 * Records the app's install and update analytics events by comparing the package's install and
 * update timestamps with values kept in shared preferences between runs. The constructor reads
 * both timestamps once. trackInstall either sends the install event and stores the baseline
 * values, or hands off to trackUpdate. trackUpdate reports an update from the timestamps, or
 * failing that from a changed version code. The preference keys first_install_time,
 * first_install_flag, last_update_time and last_app_code are the only state carried across runs.
 */
package inapp;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.SPUtils;

import android.content.pm.PackageInfo;

import org.json.JSONObject;

/**
 * 负责埋点APP安装和更新事件
 */

public class AppInstallTracker {

    public static final String TAG = AppInstallTracker.class.getSimpleName() + ": ";
    /**
     * Epoch milliseconds taken from PackageInfo; both stay 0 if the package lookup in the
     * constructor fails.
     */
    public long firstInstallTime;
    public long lastUpdateTime;
    /**
     * True when the two package timestamps differ, which trackUpdate requires before it trusts the
     * update time at all.
     */
    public boolean updated;

    public AppInstallTracker() {
        try {
            PackageInfo packageInfo = AppLaunchUtils.getPackageInfo();

            this.firstInstallTime = packageInfo.firstInstallTime;
            this.lastUpdateTime = packageInfo.lastUpdateTime;
            this.updated = lastUpdateTime != firstInstallTime;

            DevLogKt.logD(TAG + "First Install Time: " + packageInfo.firstInstallTime);
            DevLogKt.logD(TAG + "Last Update Time: " + packageInfo.lastUpdateTime);
        } catch (Exception e) {
            DevLogKt.logW(TAG + "Exception occurred in getting app version");
        }
    }

    /**
     * Sends #app_install once, on the first run that has neither a stored time nor the flag. Every
     * later run goes to the update check. Start reaches it from two threads, so one call runs at a time.
     */
    public synchronized void trackInstall() {
        try {
            long preFirstInstallTime = SPUtils.getLong("first_install_time", 0);
            if (preFirstInstallTime == 0) {
                // The flag covers runs where first_install_time was stored as 0, for example after
                // the constructor failed, so such a run goes to the update check instead of
                // sending a second install.
                if (SPUtils.getBoolean("first_install_flag", false)) {
                    trackUpdate();
                } else {
                    AnalyseManager.getInstance().trackInternal("#app_install", null);
                    SPUtils.putBoolean("first_install_flag", true);
                    // The version code stored here is the baseline that trackUpdate's fallback
                    // branch compares against.
                    SPUtils.putLong("first_install_time", firstInstallTime);
                    SPUtils.putInt("last_app_code", AppUtils.getAppVersionCode());
                }
            } else {
                trackUpdate();
            }
        } catch (Throwable th) {
        }
    }

    public final void trackUpdate() {
        try {
            long preLastUpdateTime = SPUtils.getLong("last_update_time", 0);
            // The strict comparison reports each distinct lastUpdateTime through this branch once.
            // For example, with a stored 0 and a lastUpdateTime of 1000 the event is sent and 1000
            // is stored, and on the next run 1000 > 1000 is false.
            if (updated && lastUpdateTime > preLastUpdateTime) {
                JSONObject properties = new JSONObject();
                properties.put("#last_update_time", lastUpdateTime);
                AnalyseManager.getInstance().trackInternal("#app_update", properties);
                SPUtils.putLong("last_update_time", lastUpdateTime);
            } else {
                // Fallback when the update times tell nothing: the install stored the version code,
                // so only a changed code counts.
                int preAppCode = SPUtils.getInt("last_app_code", 0);
                int appCode = AppUtils.getAppVersionCode();
                if (preAppCode != appCode) {
                    AnalyseManager.getInstance().trackInternal("#app_update", null);
                    SPUtils.putInt("last_app_code", appCode);
                }
            }
        } catch (Throwable th) {
        }
    }

    /**
     * The JVM creates INSTANCE when the holder class is first used, so the package timestamps are
     * read at that moment and never again.
     */
    public static abstract class InstanceHolder {
        public static final AppInstallTracker INSTANCE = new AppInstallTracker();
    }
}
