/*
 * Exposes static entry points that forward to AppLifecycleTracker: registering it for the
 * application's activity lifecycle events, reading the current activity and foreground state from
 * it, and adding or removing entries in its callbacks and listeners collections. Registration must
 * happen first for the tracker to receive activity events. The add methods ignore null and skip
 * entries already present, so adding the same one twice through them keeps a single entry.
 */
package ai.solsavia.common

import android.app.Activity
import android.app.Application
import androidx.annotation.Keep
import inapp.AppLifecycleTracker

/**
 * LifecycleManager is used to manage the activity lifecycle
 * Helps in registering the application lifecycle callbacks (registerLifecycleCallback)
 * fetching the current activity (getActivity)
 */
@Keep
internal class LifecycleManager private constructor() {
    @Keep
    companion object {
        @JvmStatic
        fun registerLifecycleCallback(application: Application) {
            // Unregistering first means a repeated call leaves the tracker registered once rather
            // than receiving every activity event twice.
            application.unregisterActivityLifecycleCallbacks(AppLifecycleTracker)
            application.registerActivityLifecycleCallbacks(AppLifecycleTracker)
        }

        @JvmStatic
        fun getActivity(): Activity? {
            // Null when the tracker holds no activity reference or its get() returns null.
            return AppLifecycleTracker.activityRef?.get()
        }

        @JvmStatic
        fun isAppForeground() = AppLifecycleTracker.inForeground

        @JvmStatic
        fun hash(activity: Activity): String {
            return AppLifecycleTracker.activityKey(activity)
        }

        @JvmStatic
        fun addOnActivityLifecycleCallback(callback: OnActivityLifecycleCallback?) {
            with(AppLifecycleTracker) {
                callback?.let {
                    if (!callbacks.contains(it)) {
                        callbacks.add(it)
                    }
                }
            }
        }

        @JvmStatic
        fun removeOnActivityLifecycleCallback(callback: OnActivityLifecycleCallback?) {
            with(AppLifecycleTracker) {
                callback?.let {
                    callbacks.remove(it)
                }
            }
        }

        @JvmStatic
        fun addOnAppStatusChangedListener(listener: OnAppStatusChangedListener?) {
            with(AppLifecycleTracker) {
                listener?.let {
                    if (!listeners.contains(it)) {
                        listeners.add(it)
                    }
                }
            }
        }

        @JvmStatic
        fun removeOnAppStatusChangedListener(listener: OnAppStatusChangedListener?) {
            with(AppLifecycleTracker) {
                listener?.let {
                    listeners.remove(it)
                }
            }
        }
    }
}
