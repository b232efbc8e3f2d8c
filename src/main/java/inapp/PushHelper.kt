/*
 * Dispatches push notification events to registered listeners and acts on notification clicks.
 * Receive, click and dismiss events go to analytics when the data has a campaign_id, and then to
 * every listener on the UI thread. handleClick drives the click path: it parses the JSON payload
 * and reports the click. It then either opens the app and shows an in-app preview, or runs the
 * action picked by the type field. Finally it cancels the notification and reports it dismissed
 * with clicked set to true.
 */
package inapp

import inapp.ErrorLogUtils.logError
import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.log.sLogW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.Utils
import ai.solsavia.push.EmPush
import ai.solsavia.push.PushMessageListener
import ai.solsavia.push.iam.InAppMessageManager
import android.app.Activity
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import java.util.concurrent.CopyOnWriteArrayList

internal class PushHelper {

    companion object {
        /**
         * One shared instance, created on first access under a lock.
         */
        val instance: PushHelper by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { PushHelper() }
    }

    /**
     * Copy-on-write lets listeners be added or removed while a UI-thread loop iterates; each loop
     * sees the list as it was when iteration began.
     */
    val listeners = CopyOnWriteArrayList<PushMessageListener>()

    fun onNotificationReceived(emDataMap: Map<String, Any?>) {
        logD("PushHelper onNotificationReceived: ${emDataMap["title"]}")
        trackNotificationAction("#notification_received", emDataMap)
        // Tracking runs on the caller's thread; only the listener callbacks are posted to the UI
        // thread.
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onNotificationReceived(emDataMap)
            }
        }
    }

    fun onSilentNotificationReceived(emDataMap: Map<String, Any?>) {
        logD("PushHelper onSilentNotificationReceived: $emDataMap")
        // Silent notifications are tracked under the same event name as visible ones.
        trackNotificationAction("#notification_received", emDataMap)
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onSilentNotificationReceived(emDataMap)
            }
        }
    }

    fun onNotificationClicked(dataMap: Map<String, Any?>) {
        logD("PushHelper onNotificationClicked: ${dataMap["title"]}")
        trackNotificationAction("#notification_clicked", dataMap)
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onNotificationClicked(dataMap)
            }
        }
    }

    /**
     * dataMap may be null here. Tracking then just logs and returns, but listeners are still
     * called with null.
     */
    fun notifyNotificationDismissed(dataMap: Map<String, Any?>?, clicked: Boolean) {
        logD("PushHelper onNotificationDismissed: ${dataMap?.get("title")}, clicked: $clicked")
        trackNotificationAction("#notification_dismissed", dataMap)
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.onNotificationDismissed(dataMap, clicked)
            }
        }
    }

    /**
     * Does nothing when there is no custom entry. If its string form cannot be parsed, listeners
     * are still called, with null.
     */
    fun handleCustomAction(dataMap: Map<String, Any?>) {
        val customData = dataMap["custom"]
        logD("PushHelper handleCustomAction: $customData")
        if (customData == null) {
            return
        }
        var customDataMap: Map<String, Any?>? = null
        try {
            customDataMap = Utils.string2Map(customData.toString())
        } catch (e: Throwable) {
            logError(e, StringBuilder("PushHelper handleCustomAction data parse exception: "))
        }
        ExecutorUtils.runOnUiThread {
            for (listener in listeners) {
                listener.handleCustomAction(customDataMap)
            }
        }
    }

    /**
     * A malformed payload throws JSONException to the caller. An empty map stops click handling
     * before anything is tracked or cancelled.
     */
    @Throws(JSONException::class)
    fun handleClick(activity: Activity, notificationId: Int, payload: String) {
        val json = JSONObject(payload)
        val dataMap = Utils.json2Map(json)
        if (dataMap.isNullOrEmpty()) {
            sLogW("NotificationManager onClick failed: DataMap is empty")
            return
        }
        // A missing type yields -1. Even when no action branch below matches, the click is still
        // tracked, cancelled and reported as dismissed.
        val actionType = json.optInt("type", -1)
        onNotificationClicked(dataMap)

        val previewInAppMessageId = json.optString("iam_preview_id")
        val customData = dataMap["custom"]
        // A preview id takes precedence over the action type. The app is opened, and the preview
        // is shown only when in-app messages are enabled and none is already showing.
        if (!previewInAppMessageId.isNullOrEmpty()) {
            openApp(activity, customData?.toString())
            val inAppMessageManager = InAppMessageManager.instance
            val previewId = json.optString("iam_preview_id")
            if (!inAppMessageManager.enabled) {
                logD("InApp.InAppMessageManager show preview in app failed, in app message is not enabled")
            } else if (inAppMessageManager.inAppShowing.get()) {
                logD("InApp.InAppMessageManager show preview in app failed, in app message is already showing")
            } else {
                inAppMessageManager.inAppRepository.showPreview(previewId)
            }
        } else {
            logD("PushHelper notification clicked action: $actionType, ${dataMap["title"]}")
            if (actionType == EmPush.ActionType.ACTION_CUSTOM.value) {
                handleCustomAction(dataMap)
            } else if (actionType == EmPush.ActionType.ACTION_DEEPLINK.value) {
                val url = dataMap["url"]
                openDeeplink(activity, url?.toString(), customData?.toString())
            } else if (actionType == EmPush.ActionType.ACTION_OPEN_APP.value) {
                openApp(activity, customData?.toString())
            } else if (actionType == EmPush.ActionType.ACTION_NAVIGATE.value) {
                // Here the url entry is used as an Activity class name, not as a URI.
                val url = dataMap["url"]
                navigateDeeplink(activity, url?.toString(), customData?.toString())
            } else if (actionType == EmPush.ActionType.ACTION_NAVIGATE_NOTIFICATION_SETTINGS.value) {
                NotificationPermission.settingsOpener.openNotificationSettings()
            }
        }
        logD("PushHelper cancelNotification: $notificationId")
        NotificationSender.instance
        // The cancel runs for every non-empty payload, whatever the action. A failure is only
        // logged, and the dismissal is still reported.
        try {
            val context = ContextUtils.getApplication()!!
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.cancel(notificationId)
        } catch (e: Throwable) {
            logError(
                e,
                StringBuilder().append("NotificationManager cancel notification ").append(notificationId)
                    .append(" failed: ")
            )
        }
        notifyNotificationDismissed(dataMap, true)
    }

    /**
     * Only data with a campaign_id reaches analytics. JSONObject.put with a null value removes the
     * key, so a missing sub id or name is simply absent from the properties.
     */
    fun trackNotificationAction(action: String, dataMap: Map<String, Any?>?) {
        if (dataMap.isNullOrEmpty()) {
            logD("PushHelper trackNotificationAction return: DataMap is empty")
            return
        }
        try {
            val campaignId = dataMap["campaign_id"]?.toString()
            if (campaignId != null) {
                val properties = JSONObject()
                    .put("#campaign_id", campaignId)
                    .put("#campaign_sub_id", dataMap["campaign_sub_id"]?.toString())
                    .put("#campaign_name", dataMap["campaign_name"])
                AnalyseManager.getInstance().trackInternal(action, properties)
            }
        } catch (ignored: Throwable) {
            logW("PushHelper trackNotificationAction failed: $action")
        }
    }

    /**
     * Falls back to the application context when none is given. NEW_TASK lets a non-activity
     * context start the activity. An empty url only logs, and a URI that no activity can handle
     * throws and is logged.
     */
    fun openDeeplink(context: Context?, url: String?, customData: String?) {
        try {
            val launchContext = context ?: ContextUtils.getApplication()
            if (url.isNullOrEmpty()) {
                logD("PushHelper Deeplink notification clicked return: url is empty")
                return
            }
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCustomData(intent, customData)
            launchContext?.startActivity(intent)
        } catch (e: Throwable) {
            logError(e, StringBuilder("PushHelper Deeplink notification click failed: "))
        }
    }

    fun openApp(context: Context?, customData: String?) {
        try {
            val launchContext = context ?: ContextUtils.getApplication()
            // Returns quietly when no launcher intent is available.
            val intent = ContextUtils.getLauncherIntent(launchContext) ?: return
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            addCustomData(intent, customData)
            launchContext?.startActivity(intent)
        } catch (e: Throwable) {
            logError(e, StringBuilder("PushHelper Open APP action notification click failed: "))
        }
    }

    /**
     * className must be a fully qualified activity class name, and null falls back to the launcher
     * intent. If the class cannot be loaded or the start fails, the catch retries with openApp
     * using the original context.
     */
    fun navigateDeeplink(context: Context?, className: String?, customData: String?) {
        try {
            val activityContext = context ?: ContextUtils.getApplication()
            logD("PushHelper Deeplink notification click: $className")
            val intent = if (className != null) {
                Intent(activityContext, Class.forName(className))
            } else {
                ContextUtils.getLauncherIntent(activityContext)
            }
            intent?.let {
                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                addCustomData(it, customData)
                activityContext?.startActivity(it)
            } ?: logD("PushHelper Deeplink notification click failed: intent is empty")
        } catch (e: Throwable) {
            logW("PushHelper Deeplink notification click failed: ${e.message}")
            openApp(context, customData)
        }
    }

    /**
     * customData must be a JSON object string, whose entries become a Bundle added as intent
     * extras. Invalid JSON is logged and leaves the intent unchanged.
     */
    fun addCustomData(intent: Intent, customData: String?) {
        if (customData.isNullOrEmpty()) {
            logD("PushHelper addCustomData return, customData is empty")
            return
        }
        // 附加自定义参数
        try {
            val customJson = JSONObject(customData.toString())
            Utils.json2Bundle(customJson)?.let { bundle -> intent.putExtras(bundle) }
        } catch (e: Throwable) {
            logError(e, StringBuilder("PushHelper addCustomData failed not json data: "))
        }
    }

}
