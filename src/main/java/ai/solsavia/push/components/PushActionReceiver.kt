/*
 * Receives notification broadcasts and, for the dismiss action only, converts the payload string
 * with Utils.string2Map and reports the dismissal to PushHelper.
 */
package ai.solsavia.push.components

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.Utils
import inapp.PushHelper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

@Keep
class PushActionReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val action = intent.action
        logD("PushActionReceiver Notification onReceive action: $action")

        val payloadData = intent.getStringExtra(PushActionActivity.PAYLOAD_DATA)
        // A missing payload stops processing before the action is checked, so no action is handled
        // without one.
        if (payloadData == null) {
            logW("PushActionReceiver Notification dismiss return, Payload is empty")
            return
        }

        // Any other action is only logged above.
        if (action == "em_dismiss_action") {
            dismissNotification(payloadData)
        }
    }

    private fun dismissNotification(payloadData: String) {
        // An empty payload still reports the dismissal, with no data to track.
        val payloadJsonObj = if (payloadData.isEmpty()) null else Utils.string2Map(payloadData)
        PushHelper.instance.notifyNotificationDismissed(payloadJsonObj, false)
    }
}
