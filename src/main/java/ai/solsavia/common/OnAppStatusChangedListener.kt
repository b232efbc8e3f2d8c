/*
 * Hears foreground and background switches, with the activity and a fromLaunch flag.
 */
package ai.solsavia.common

import android.app.Activity

interface OnAppStatusChangedListener {
    fun onForeground(activity: Activity, fromLaunch: Boolean)

    fun onBackground(activity: Activity, fromLaunch: Boolean)
}
