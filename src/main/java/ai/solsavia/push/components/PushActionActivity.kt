/*
 * Handles a notification click by reading the payload and the notification id from the launching
 * intent and passing them to PushHelper.handleClick, then closing itself whatever the outcome.
 */
package ai.solsavia.push.components

import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick
import ai.solsavia.common.log.logI
import ai.solsavia.common.log.logW
import inapp.PushHelper

import android.app.Activity
import android.os.Bundle

import androidx.annotation.Keep

@IgnoreTrackAppViewScreenAndAppClick
@Keep
class PushActionActivity : Activity() {
    private val tag = "PushActionActivity"

    public override fun onCreate(savedInstanceState: Bundle?) {
        try {
            super.onCreate(savedInstanceState)

            if (intent == null) {
                logW("$tag Notification click return, Intent is empty")
                return
            }

            val payloadData = intent.getStringExtra(PAYLOAD_DATA)
            if (payloadData.isNullOrEmpty()) {
                logW("$tag Notification click return, Payload is empty")
                return
            }
            // When the extra is absent, the id arrives as -1.
            val notificationId = intent.getIntExtra(NOTIFICATION_ID, -1)
            PushHelper.instance.handleClick(this, notificationId, payloadData)
            logI("$tag onCreate() : Completed execution")
        } catch (e: Exception) {
            logW("$tag Notification click failed: ${e.message}")
        } finally {
            // Runs on every path, including the early returns and caught exceptions, so the
            // activity never stays open.
            finish()
        }
    }

    @Keep
    companion object {
        const val NOTIFICATION_ID = "notification_id"
        const val PAYLOAD_DATA = "payload_data"
    }
}
