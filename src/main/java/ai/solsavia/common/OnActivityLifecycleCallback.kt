/*
 * Covers six activity lifecycle steps, from create through destroy, in one interface; only
 * onActivityCreated receives a saved-state bundle, which may be null.
 */
package ai.solsavia.common

import android.app.Activity
import android.os.Bundle

interface OnActivityLifecycleCallback {
    fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?)

    fun onActivityStarted(activity: Activity)

    fun onActivityResumed(activity: Activity)

    fun onActivityPaused(activity: Activity)

    fun onActivityStopped(activity: Activity)

    fun onActivityDestroyed(activity: Activity)
}
