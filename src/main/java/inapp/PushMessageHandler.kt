/*
 * Recognises push messages that carry a "SolsaVia" payload, forwards that payload to
 * NotificationSender, and reports the push token to analytics. isEmPushMessage accepts a raw JSON
 * string, a JSONObject, a Map, a Firebase RemoteMessage or an HMS RemoteMessage. Each form is
 * checked for a non-empty "SolsaVia" value, and isEmPushJsonData handles the string form. The
 * Firebase and HMS branches first check that the SDK is present, so their type tests run only
 * then.
 */
package inapp

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.sLogD
import ai.solsavia.common.log.sLogW
import ai.solsavia.push.EmPush
import android.Manifest
import android.app.Activity
import android.os.Build
import androidx.core.app.ActivityCompat
import com.google.firebase.messaging.RemoteMessage
import org.json.JSONException
import org.json.JSONObject

object PushMessageHandler {

    val TAG: String = PushMessageHandler::class.java.simpleName

    @JvmStatic
    fun hasNotificationPermission(activity: Activity?): Boolean {
        // On API 33 and later, the result comes from shouldShowRequestPermissionRationale for
        // POST_NOTIFICATIONS, and a null activity yields true. Below 33, it is the negation of
        // NotificationHelper.areNotificationsEnabled().
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            activity == null || ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)
        } else {
            !NotificationHelper.areNotificationsEnabled()
        }
    }

    @Throws(JSONException::class)
    fun handleRemoteMessage(jsonString: String?) {
        sLogD("$TAG handleRemoteMessage payload: $jsonString")
        // A null payload forwards null. Malformed JSON throws JSONException to the caller.
        val json = if (jsonString != null) JSONObject(jsonString) else null
        // Only the "SolsaVia" field is forwarded; if the key is absent, optString gives an
        // empty string.
        NotificationSender.instance.show(json?.optString("SolsaVia"))
    }

    /**
     * PushToken 注册
     */
    fun registerPushToken(token: String?, pushType: EmPush.PushType?) {
        // Both a non-empty token and a push type are required. If either is missing, nothing is
        // sent.
        if (token.isNullOrEmpty()) {
            sLogW("$TAG registerPushToken return, token is empty")
            return
        }
        if (pushType == null) {
            sLogW("$TAG registerPushToken return, PushType is empty")
            return
        }
        val properties = JSONObject()
        properties.put("#push_token", token)
        properties.put("#push_type", pushType.value)
        // The token and type are stored as user properties through "#user_set", and flush is
        // called right after.
        AnalyseManager.getInstance().userOperation("#user_set", properties)
        AnalyseManager.getInstance().flush()
    }

    /**
     * 是否 SolsaVia 消息
     */
    fun isEmPushMessage(message: Any?): Boolean {
        if (message == null) {
            sLogW("$TAG isEmPushMessage return, FCM RemoteMessage is empty")
            return false
        }
        // Any exception raised during the checks is logged and gives false.
        return try {
            when {
                message is String -> {
                    logD("$TAG isEmPushMessage remote message is String")
                    return isEmPushJsonData(message)
                }

                message is JSONObject -> {
                    logD("$TAG isEmPushMessage remote message is JSONObject")
                    // A JSONObject without the key gives "" and so false.
                    return !message.optString("SolsaVia").isNullOrEmpty()
                }

                message is Map<*, *> -> {
                    logD("$TAG isEmPushMessage remote message is Map")
                    val data = message["SolsaVia"]
                    // The value must exist and its toString must be non-empty.
                    data != null && data.toString().isNotEmpty()
                }

                // && short-circuits, so the RemoteMessage type test is skipped when hasFirebase is
                // false.
                FirebaseUtil.hasFirebase && message is RemoteMessage -> {
                    logD("$TAG isEmPushMessage remote message is firebase messaging")
                    message.data.isNotEmpty() && !message.data["SolsaVia"].isNullOrEmpty()
                }

                // Reading value runs the lazy HMS probe on first use. HMS data arrives as a JSON
                // string.
                HmsTokenFetcher.hmsSdkAvailable.value && message is com.huawei.hms.push.RemoteMessage -> {
                    logD("$TAG isEmPushMessage remote message is huawei messaging")
                    return isEmPushJsonData(message.data)
                }

                else -> false
            }
        } catch (tr: Throwable) {
            sLogW("$TAG isEmPushMessage return false: " + tr.message)
            return false
        }
    }

    /**
     * True only for a JSON object string with a non-empty "SolsaVia" value. Null, empty or
     * unparseable input gives false rather than throwing.
     */
    fun isEmPushJsonData(data: String?): Boolean {
        if (data.isNullOrEmpty()) {
            sLogW("$TAG isEmPushMessage return, RemoteMessage data is empty: $data")
            return false
        }
        return try {
            val json = JSONObject(data)
            // Examples: "{}" has length 0, so it gives false. {"SolsaVia":""} gives false.
            // {"SolsaVia":"x"} gives true.
            json.length() != 0 && !json.optString("SolsaVia").isNullOrEmpty()
        } catch (tr: Throwable) {
            //none empush json data
            sLogW("$TAG isEmPushMessage return, RemoteMessage data not json data: $data")
            false
        }
    }
}
