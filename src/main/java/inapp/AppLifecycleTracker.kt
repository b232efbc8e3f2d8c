/*
 * Tracks whether the app has any started activity and forwards Android activity lifecycle events
 * to the registered callbacks. Each started activity adds a key to activityKeys and each stopped
 * one removes it. The first key added reports foreground to the status listeners, and removing the
 * last key reports background. Created, started and resumed events also store the activity in a
 * soft reference as the latest activity. Because stopped only becomes true after a stop has been
 * fully handled, listeners see false until the first background report has been sent.
 */
package inapp

import ai.solsavia.common.OnActivityLifecycleCallback
import ai.solsavia.common.OnAppStatusChangedListener
import ai.solsavia.common.log.logI

import android.app.Activity
import android.app.Application
import android.os.Bundle

import java.lang.ref.SoftReference
import java.util.concurrent.CopyOnWriteArrayList

object AppLifecycleTracker: Application.ActivityLifecycleCallbacks {

    /**
     * Holds the activity from the latest create, start or resume event, which the system may
     * reclaim under memory pressure.
     */
    var activityRef: SoftReference<Activity>? = null

    /**
     * Holds one key per currently started activity, so its size counts the started activities.
     */
    val activityKeys: MutableSet<String> by lazy {
        LinkedHashSet()
    }

    val listeners: CopyOnWriteArrayList<OnAppStatusChangedListener> by lazy {
        CopyOnWriteArrayList()
    }

    val callbacks: CopyOnWriteArrayList<OnActivityLifecycleCallback> by lazy {
        CopyOnWriteArrayList()
    }

    // Set once any activity has been stopped; passed on to the status listeners
    var stopped = false
    /**
     * Updated on every status change, even when no listener is registered.
     */
    var inForeground = false

    /**
     * Joins the class name, '@' and the identity hash, so two live instances of the same activity
     * class count as separate entries.
     */
    fun activityKey(activity: Activity): String {
        return "${activity.javaClass.name}@${System.identityHashCode(activity)}"
    }

    fun notifyStatus(activity: Activity, foreground: Boolean) {
        inForeground = foreground
        if (listeners.isEmpty()) return
        for (listener in listeners) {
            if (foreground) {
                listener.onForeground(activity, stopped)
            } else {
                listener.onBackground(activity, stopped)
            }
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        activityRef = SoftReference(activity)
        for (callback in callbacks) {
            callback.onActivityCreated(activity, savedInstanceState)
        }
    }

    override fun onActivityDestroyed(activity: Activity) {
        for (callback in callbacks) {
            callback.onActivityDestroyed(activity)
        }
    }

    override fun onActivityPaused(activity: Activity) {
        for (callback in callbacks) {
            callback.onActivityPaused(activity)
        }
    }

    override fun onActivityResumed(activity: Activity) {
        activityRef = SoftReference(activity)
        for (callback in callbacks) {
            callback.onActivityResumed(activity)
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        logI("onActivitySaveInstanceState: ${activity.javaClass.name}")
    }

    override fun onActivityStarted(activity: Activity) {
        activityRef = SoftReference(activity)

        activityKeys.add(activityKey(activity))
        // A size of exactly one means the set was empty before this start, which marks the move to
        // foreground.
        if (activityKeys.size == 1) {
            notifyStatus(activity, true)
        }
        for (callback in callbacks) {
            callback.onActivityStarted(activity)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        activityKeys.remove(activityKey(activity))
        // Only the stop that empties the set reports background, so switching between two
        // activities reports nothing.
        if (activityKeys.size == 0) {
            notifyStatus(activity, false)
        }
        for (callback in callbacks) {
            callback.onActivityStopped(activity)
        }
        // Set after the listeners are notified, so the first onBackground call still receives
        // false.
        stopped = true
    }
}
