/*
 * One action that an implementation applies to a given Activity.
 */
package ai.solsavia.web.notch

import android.app.Activity

interface INotchScreen {
    fun setDisplayInNotch(activity: Activity)
}
