package ai.solsavia.push

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogD
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.push.components.PermissionsActivity
import ai.solsavia.push.iam.InAppMessageListener
import ai.solsavia.push.iam.InAppMessageManager
import android.app.Activity
import android.content.Context
import android.os.Build
import androidx.annotation.Keep
import com.google.firebase.messaging.RemoteMessage
import com.huawei.hms.push.RemoteMessage as HmsRemoteMessage
import inapp.FirebaseUtil
import inapp.HmsTokenFetcher
import inapp.NotificationHelper
import inapp.NotificationPermission
import inapp.NotificationSender
import inapp.PushHelper
import inapp.PushMessageHandler
import org.json.JSONObject

@Keep
class EmPush {

    @Keep
    companion object {
        /**
         * Can be used to display messages sent by other SDKs
         **/
        @JvmStatic
        fun handleRemoteMessage(payload: Any?) {
            // Payloads not recognised as SolsaVia messages are dropped without logging.
            if (PushMessageHandler.isEmPushMessage(payload)) {
                sLogD("${PushMessageHandler.TAG} EM handleRemoteMessage payload: $payload")
                // Any failure while parsing or showing is logged as a warning and swallowed, so a
                // malformed payload never throws to the caller.
                try {
                    if (payload is String) {
                        logD("${PushMessageHandler.TAG} handleRemoteMessage remote message is String")
                        PushMessageHandler.handleRemoteMessage(payload)
                    } else if (payload is JSONObject) {
                        logD("${PushMessageHandler.TAG} handleRemoteMessage remote message is JSONObject")
                        // JSONObject and Map payloads carry the message under the "SolsaVia"
                        // key.
                        NotificationSender.instance.show(payload.optString("SolsaVia"))
                    } else if (payload is Map<*, *>) {
                        logD("${PushMessageHandler.TAG} handleRemoteMessage remote message is Map")
                        NotificationSender.instance.show(payload["SolsaVia"].toString())
                    } else if (FirebaseUtil.hasFirebase && payload is RemoteMessage) {
                        logD("${PushMessageHandler.TAG} handleRemoteMessage remote message is firebase messaging")
                        NotificationSender.instance.show(payload.data["SolsaVia"])
                    } else if (HmsTokenFetcher.hmsSdkAvailable.value && payload is HmsRemoteMessage) {
                        logD("${PushMessageHandler.TAG} handleRemoteMessage remote message is huawei messaging")
                        PushMessageHandler.handleRemoteMessage(payload.data)
                    }
                } catch (e: Throwable) {
                    sLogW("${PushMessageHandler.TAG} handleRemoteMessage return, RemoteMessage data illegal: ${e.message}")
                }
            }
        }

        @JvmStatic
        fun isEmPushMessage(payload: Any?): Boolean {
            return PushMessageHandler.isEmPushMessage(payload)
        }

        /**
         * Add push message listener
         */
        @JvmStatic
        fun registerMessageListener(listener: PushMessageListener?) {
            // Null listeners are ignored, and a listener already registered is not added a second
            // time.
            if (listener != null) {
                val manager = PushHelper.instance
                if (!manager.listeners.contains(listener)) {
                    manager.listeners.add(listener)
                }
            }
        }

        /**
         * Remove push message listener
         */
        @JvmStatic
        fun unregisterMessageListener(listener: PushMessageListener?) {
            if (listener != null) {
                PushHelper.instance.listeners.remove(listener)
            }
        }

        /** EmPush will prompt the app user to accept receiving push notification from the app.
         * @param fallbackToSettings - Set to true if you want to send the user to the settings page to enable notifications it the permission prompt not show.
         * @param listener - An optional callback that will be notified with the status of the permission.
         **/
        @JvmStatic
        fun requestNotificationPermission(fallbackToSettings: Boolean, listener: NotificationPermissionListener?) {
            // The listener is queued before any early return, so each path below reports through
            // callback.
            val callback = NotificationPermission.instance
            listener?.let { callback.callbacks.add(it) }

            // If notifications are already enabled, the listener gets true without any prompt.
            if (NotificationHelper.areNotificationsEnabled()) return callback.notifyCallbacks(true)

            // With no current activity, this only warns. The listener is not notified here.
            val activity = ContextUtils.getActivity() ?: return sLogW("CurrentActivity reference is null. SDK can't prompt the user with Notification Permission!")

            // 判断是否展示权限解释
            val notificationPermissionRequired = PushMessageHandler.hasNotificationPermission(activity)

            // When the rationale applies and the caller allows it, the prompt is skipped in favour
            // of waiting for the app to return to the foreground.
            if (fallbackToSettings && notificationPermissionRequired) {
                return callback.waitForForeground()
            }

            // The runtime prompt needs both the device and the app's target SDK above 32
            val canPrompt = if (Build.VERSION.SDK_INT > Build.VERSION_CODES.S_V2) {
                val application: Context = ContextUtils.getApplication()!!
                // If the target SDK cannot be read, it counts as 0, which rules out the prompt.
                val targetSdkVersion = try {
                    application.applicationContext.applicationInfo.targetSdkVersion
                } catch (e: Exception) {
                    0
                }
                targetSdkVersion > 32
            } else {
                false
            }

            // With no runtime prompt available, the result is either deferred to the next
            // foreground or reported as denied.
            if (!canPrompt) {
                if (fallbackToSettings) return callback.waitForForeground()
                return callback.notifyCallbacks(false)
            }

            // The callback is registered under "NOTIFICATION" before the prompt starts, so the
            // result can reach it.
            PermissionsActivity.registerAsCallback("NOTIFICATION", callback)
            PermissionsActivity.startPrompt(fallbackToSettings, "NOTIFICATION", android.Manifest.permission.POST_NOTIFICATIONS, NotificationPermission::class.java)

        }

        /** Check if the notification permission is already granted. */
        @JvmStatic
        fun isNotificationPermissionGranted() = NotificationHelper.areNotificationsEnabled()

        /** Utility to check whether to show notification rationale to the user. */
        @JvmStatic
        fun showNotificationPermissionRationale(activity: Activity) = PushMessageHandler.hasNotificationPermission(activity)

        /** Navigates the app user to notification settings page of the app to enable notifications. */
        @JvmStatic
        fun navigateNotificationSettings() = NotificationPermission.settingsOpener.openNotificationSettings()

        /**
         * Registers for a tokenId from the push platform.
         **/
        @JvmStatic
        fun registerPushToken(tokenId: String?, type: PushType) = PushMessageHandler.registerPushToken(tokenId, type)

        /**
         * Be set whether to enable in-App message.
         */
        @JvmStatic
        fun setInAppMessageEnabled(enabled: Boolean) {
            InAppMessageManager.instance.enabled = enabled
        }

        /** Adds a In App message listener */
        @JvmStatic
        fun registerInAppMessageListener(listener: InAppMessageListener?) {
            val manager = InAppMessageManager.instance
            // Null and duplicate listeners are skipped.
            if (listener != null && !manager.listeners.contains(listener)) {
                manager.listeners.add(listener)
            }
        }

        /**
         * Returns a boolean whether InAppMessage display is enabled at the moment.
         * @return boolean
         */
        @JvmStatic
        fun isInAppMessageEnabled(): Boolean = InAppMessageManager.instance.enabled

        /**
         * Removes a In-App message listener
         */
        @JvmStatic
        fun unregisterInAppMessageListener(listener: InAppMessageListener?) {
            val manager = InAppMessageManager.instance
            if (listener != null) {
                manager.listeners.remove(listener)
            }
        }

    }

    @Keep
    enum class PushType(val value: String) {
        /**
         * HMS is reported with the value "hps", not "hms".
         */
        FCM("fcm"), HMS("hps")
    }

    @Keep
    enum class ActionType(val value: Int) {
        /**
         * These are explicit codes, not ordinals. The gaps are part of the values, so they must
         * stay the same if entries are reordered.
         */
        ACTION_CUSTOM(0),
        ACTION_DEEPLINK(1),
        ACTION_OPEN_APP(5),
        ACTION_NAVIGATE(6),
        ACTION_NAVIGATE_NOTIFICATION_SETTINGS(7)
    }

    @Keep
    fun interface NotificationPermissionListener {
        fun response(granted: Boolean)
    }

}
