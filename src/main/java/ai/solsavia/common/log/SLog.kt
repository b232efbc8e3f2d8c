/*
 * Logging helpers gated by DebugLog.checker.isSLogEnabled instead of the development flag, using
 * the tag "EM" without the colon, so a logcat tag filter can tell their output apart from the
 * DevLog helpers.
 */
package ai.solsavia.common.log

import android.util.Log
import androidx.annotation.Keep
import inapp.DebugLog

@Keep
internal fun sLogD(message: String) {
    if (DebugLog.checker.isSLogEnabled) Log.d("EM", message)
}

@Keep
internal fun sLogE(message: String) {
    if (DebugLog.checker.isSLogEnabled) Log.e("EM", message)
}

@Keep
internal fun sLogI(message: String) {
    if (DebugLog.checker.isSLogEnabled) Log.i("EM", message)
}

@Keep
internal fun sLogW(message: String) {
    if (DebugLog.checker.isSLogEnabled) Log.w("EM", message)
}

@Keep
internal fun sLogE(message: String, throwable: Throwable) {
    if (DebugLog.checker.isSLogEnabled) Log.e("EM", message, throwable)
}

@Keep
internal fun sLogE(throwable: Throwable) {
    // The stack trace becomes the message text.
    if (DebugLog.checker.isSLogEnabled) Log.e("EM", Log.getStackTraceString(throwable))
}
