package ai.solsavia.common.utils

import ai.solsavia.common.LifecycleManager
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import androidx.annotation.Keep
import inapp.SoftCacheHolder
import java.lang.ref.SoftReference

/**
 * Utility for obtaining contexts.
 */
@Keep
class ContextUtils private constructor() {
    @Keep
    companion object {

        /**
         * Returns the current foreground [Activity] from LifecycleManager.
         *
         * @return The current [Activity], or null if none is available.
         */
        @JvmStatic
        fun getActivity(): Activity? {
            return LifecycleManager.getActivity()
        }

        /**
         * Returns the current application's [Application] context.
         *
         * @return The [Application] context, or null if not available.
         */
        @JvmStatic
        fun getApplication(): Application? {
            // The soft reference can be cleared by the garbage collector. The reflective lookup
            // then runs again.
            val cache: Application? = SoftCacheHolder.cache?.get()
            if (null != cache) {
                return cache
            }
            // Falls back to the hidden framework accessors via reflection.
            var currentApplication: Application? = null
            try {
                // A null from invoke fails the cast and is caught, which leaves currentApplication
                // null so the second accessor is tried.
                currentApplication = Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null) as Application
            } catch (e: Exception) {
                e.printStackTrace()
            }

            if (null == currentApplication) {
                try {
                    currentApplication = Class.forName("android.app.AppGlobals")
                        .getMethod("getInitialApplication").invoke(null) as Application
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A null result is cached too, so every later call retries reflection until an
            // application is found.
            val reference = SoftReference<Application?>(currentApplication)
            SoftCacheHolder.cache = reference
            // currentApplication still holds a strong reference, so get() cannot be cleared before
            // it returns.
            return reference.get()
        }

        @JvmStatic
        fun getLauncherIntent(context: Context?): Intent? {
            if (null != context) {
                val pm = context.packageManager
                if (null != pm) {
                    val packageName = context.packageName
                    // Null when the package declares no launcher activity.
                    return pm.getLaunchIntentForPackage(packageName)
                }
            }
            return null
        }

        @JvmStatic
        fun isDestroyed(activity: Activity): Boolean {
            return null == activity || activity.isDestroyed
        }

        /**
         * Starts a new activity using the given intent.
         *
         * @param intent The intent specifying which activity to start.
         */
        @JvmStatic
        fun startActivity(intent: Intent) {
            // The foreground activity is preferred. The Application context is used only without
            // one. A non-activity context requires FLAG_ACTIVITY_NEW_TASK on the intent.
            val activity: Activity? = LifecycleManager.getActivity()

            if (activity != null) {
                activity.startActivity(intent)
            } else {
                // With neither an activity nor an application, the intent is dropped without
                // notice.
                val context = getApplication()
                if (null != context) {
                    context.startActivity(intent)
                }
            }
        }
    }
}
