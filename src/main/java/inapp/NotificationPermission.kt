/*
 * Collects listeners waiting for the notification-permission result and answers each of them once.
 * A grant or a plain denial from the permission screen is reported at once. A denial that asks to
 * open settings sends the user to the app's notification settings and waits until the app next
 * comes to the foreground, then reports whether notifications are enabled. After reporting, the
 * listeners are cleared and this object is unregistered from the permission activity.
 */
package inapp

import ai.solsavia.common.LifecycleManager
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.push.EmPush
import ai.solsavia.push.components.PermissionsActivity

import android.app.Activity
import android.content.Intent
import android.provider.Settings

import java.util.Collections

class NotificationPermission internal constructor() : PermissionsActivity.PermissionCallback, OnAppStatusChangedListener {
    /**
     * True only while the settings screen is pending, so foreground events at other times are
     * ignored.
     */
    private var awaitingForeground: Boolean = false
    /**
     * A set, so a listener added twice is called once per result.
     */
    internal val callbacks: MutableSet<EmPush.NotificationPermissionListener> = Collections.synchronizedSet(HashSet())

    override fun onGranted() {
        notifyCallbacks(true)
    }

    override fun onDenied(openSettings: Boolean) {
        if (openSettings) {
            waitForForeground()
        } else {
            notifyCallbacks(false)
        }
    }

    internal fun waitForForeground() {
        awaitingForeground = true
        settingsOpener.openNotificationSettings()
        LifecycleManager.addOnAppStatusChangedListener(this)
    }

    internal fun notifyCallbacks(granted: Boolean) {
        for (callback in callbacks) {
            callback.response(granted)
        }
        // Clearing makes each listener one-shot, so a later request must register again.
        callbacks.clear()
        PermissionsActivity.unregisterAsCallback("NOTIFICATION")
    }

    override fun onForeground(activity: Activity, byAction: Boolean) {
        if (awaitingForeground) {
            awaitingForeground = false
            // Reads the setting again because the user may have changed it in the settings screen.
            notifyCallbacks(NotificationHelper.areNotificationsEnabled())
            LifecycleManager.removeOnAppStatusChangedListener(this)
        }
    }

    override fun onBackground(activity: Activity, byAction: Boolean) {
        // No-op
    }

    internal class SettingsOpener {
        fun openNotificationSettings() {
            try {
                val context = ContextUtils.getApplication()
                val intent = Intent()
                // The screen is started from the application context rather than an activity,
                // which requires a new task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                intent.action = Settings.ACTION_APP_NOTIFICATION_SETTINGS

                // Older platform releases read these two extra keys, and EXTRA_APP_PACKAGE below
                // is the standard key.
                intent.putExtra("app_package", context!!.packageName)
                intent.putExtra("app_uid", context.applicationInfo.uid)

                intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.packageName)
                context.startActivity(intent)
            } catch (th: Throwable) {
                sLogW("Open notification setting page failed: " + th.message)
            }
        }
    }

    companion object {
        internal val settingsOpener = SettingsOpener()

        private val lazyInstance: Lazy<NotificationPermission> =
            lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
                NotificationPermission()
            }

        internal val instance: NotificationPermission by lazyInstance
    }
}
