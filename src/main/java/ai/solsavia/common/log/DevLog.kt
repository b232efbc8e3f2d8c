/*
 * Development logging helpers: each writes to android.util.Log under the tag "EM: " only when
 * DebugLog.checker.isDevLogEnabled is true, and otherwise does nothing.
 */
package ai.solsavia.common.log

import android.util.Log
import androidx.annotation.Keep
import inapp.DebugLog

/**
 * This section groups all the logs which called in internal development purpose.
 */
@Keep
internal fun logD(message: String) {
    if (DebugLog.checker.isDevLogEnabled) Log.d("EM: ", message)
}

@Keep
internal fun logE(message: String) {
    if (DebugLog.checker.isDevLogEnabled) Log.e("EM: ", message)
}

@Keep
internal fun logI(message: String) {
    if (DebugLog.checker.isDevLogEnabled) Log.i("EM: ", message)
}

@Keep
internal fun logW(message: String) {
    if (DebugLog.checker.isDevLogEnabled) Log.w("EM: ", message)
}

@Keep
internal fun logE(message: String, throwable: Throwable) {
    if (DebugLog.checker.isDevLogEnabled) Log.e("EM: ", message, throwable)
}

@Keep
internal fun logW(message: String, throwable: Throwable) {
    if (DebugLog.checker.isDevLogEnabled) Log.w("EM: ", message, throwable)
}

@Keep
internal fun logE(throwable: Throwable) {
    // Log.getStackTraceString turns the throwable's full stack trace into the message text, as
    // this overload has no message of its own.
    if (DebugLog.checker.isDevLogEnabled) Log.e("EM: ", Log.getStackTraceString(throwable))
}
