/*
 * Reports app crashes to analytics. register adds this tracker to the shared CrashHandler's
 * listener list. On the first registration it also installs that handler as the process-wide
 * default uncaught-exception handler, keeping any earlier non-CrashHandler handler in
 * defaultHandler. When onAppCrash gets a non-empty message and crash tracking is enabled, it
 * records a crash event carrying the message, then an exit event, then flushes.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import org.json.JSONObject;

public class CrashTracker implements CrashHandler.CrashListener {
    public static final String TAG = CrashTracker.class.getSimpleName() + ": ";
    @Override
    public void onAppCrash(String msg) {
        if (TextUtils.isEmpty(msg)) return;

        // 检查是否启用崩溃事件采集
        boolean shouldTrack = AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_CRASH);
        DevLogKt.logD(TAG + "handleAppCrash shouldTrackCrash: " + shouldTrack);
        if (!shouldTrack) return;

        try {
            JSONObject properties = new JSONObject();
            properties.put("#app_crashed_reason", msg);

            // The crash event goes first and the exit event second, each through trackInternal,
            // before anything is flushed.
            AnalyseManager.getInstance().trackInternal("#app_crash", properties);
            AnalyseManager.getInstance().trackInternal("#app_exit", null);

            // The flush runs at once because the process is about to end after a crash, and queued
            // events would otherwise wait for a later batch.
            AnalyseManager.getInstance().flush();
        } catch (Throwable e) {
            ErrorLogUtils.logError(e, new StringBuilder().append(TAG).append("uncaughtException error: "));
        }

    }


    public void register() {
        CrashHandler crashHandler = CrashHandler.InstanceHolder.instance;
        // The contains check keeps repeated register calls from adding this listener twice.
        if (!crashHandler.listeners.contains(this)) {
            crashHandler.listeners.add(this);
        }
        // 仅首次注册时接管默认的未捕获异常处理器
        if (!crashHandler.registered.get()) {
            try {
                // Skipping a handler that is already a CrashHandler keeps defaultHandler from
                // being set to the CrashHandler itself.
                if (!(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler)) {
                    crashHandler.defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
                }
                Thread.setDefaultUncaughtExceptionHandler(crashHandler);
            } catch (Throwable e) {
                ErrorLogUtils.logError(e, new StringBuilder().append(CrashHandler.TAG).append(" init error: "));
            }
            // registered is set even when installing the handler threw, so later register calls
            // never retry the takeover.
            crashHandler.registered.set(true);
        }
    }

    public abstract static class InstanceHolder {
        public static final CrashTracker instance = new CrashTracker();
    }
}
