/*
 * Decides when to show in-app campaigns and tracks their lifecycle. showInAppIfPossible, the
 * InAppHandler override, picks the campaigns triggered by an event, posts their ids through
 * InAppNetwork and hands any returned detail to InAppWebController. showCampaign, clickCampaign
 * and dismissCampaign each build an InAppCampaign through createCampaign, which also tracks an
 * analytics event, and then notify the registered listeners through ExecutorUtils.runOnUiThread.
 * showCampaign sets the inAppShowing flag and dismissCampaign clears it; showCampaign also updates
 * per-campaign and global display counters in SPUtils.
 */
package ai.solsavia.push.iam

import ai.solsavia.analyse.core.AnalyseManager
import ai.solsavia.analyse.core.InitManager
import ai.solsavia.analyse.core.db.CampaignManager
import ai.solsavia.analyse.core.iam.InAppHandler
import ai.solsavia.analyse.util.SingleThreadUtils
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.SPUtils
import ai.solsavia.common.utils.isNullOrEmpty
import ai.solsavia.push.EmPush
import ai.solsavia.push.iam.model.InAppAction
import ai.solsavia.push.iam.model.InAppCampaign
import inapp.CampaignCapChecker
import inapp.ErrorLogUtils
import inapp.InAppCampaignData
import inapp.InAppCampaignEntity
import inapp.InAppNetwork
import inapp.InAppRepository
import inapp.InAppWebController
import inapp.PushHelper
import inapp.NotificationPermission

import androidx.annotation.Keep

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

class InAppMessageManager : InAppHandler {

    val inAppRepository = InAppRepository()
    /**
     * A CopyOnWriteArrayList lets listeners be added or removed while a notify loop is iterating;
     * each loop works on a snapshot.
     */
    val listeners = CopyOnWriteArrayList<InAppMessageListener>()
    /**
     * showCampaign sets it to true and dismissCampaign to false, both before the campaign lookup,
     * so it follows those calls even when the lookup fails.
     */
    val inAppShowing = AtomicBoolean(false)
    /**
     * When false, showInAppIfPossible returns before any lookup; show, click and dismiss handling
     * are unaffected.
     */
    var enabled = true

    @Keep
    companion object {
        /**
         * A single shared instance, created on first access under synchronization.
         */
        val instance: InAppMessageManager by lazy(mode = LazyThreadSafetyMode.SYNCHRONIZED) {
            InAppMessageManager()
        }

        private fun scheduleCampaignExpiry(campaignId: Long, campaign: InAppCampaignEntity) {
            // 添加campaign
            val campaignManager = CampaignManager.getInstance()
            // The expiry is in epoch seconds: with repeatHours 24 it is the current time in
            // seconds plus 24 * 60 * 60 = 86400.
            val expirationTime =
                System.currentTimeMillis() / 1000 + campaign.repeatHours * 60 * 60L
            campaignManager.insert(campaignId, expirationTime)
        }

        /**
         * The notify helpers call every listener in list order; they sit in the companion and take
         * the manager as an explicit argument.
         */
        private fun notifyCustomAction(manager: InAppMessageManager, action: InAppAction) {
            for (listener in manager.listeners) {
                listener.handleInAppMessageCustomAction(action.customData)
            }
        }

        private fun notifyDismissed(manager: InAppMessageManager, inAppMessage: InAppCampaign) {
            for (listener in manager.listeners) {
                listener.onInAppMessageDismissed(inAppMessage)
            }
        }

        private fun notifyClicked(
            manager: InAppMessageManager,
            inAppMessage: InAppCampaign,
            action: InAppAction
        ) {
            for (listener in manager.listeners) {
                listener.onInAppMessageClicked(inAppMessage, action)
            }
        }

        private fun notifyShown(manager: InAppMessageManager, inAppMessage: InAppCampaign) {
            for (listener in manager.listeners) {
                listener.onInAppMessageShown(inAppMessage)
            }
        }
    }

    /**
     * 创建通知对象
     * newCamp 时直接创建 Campaign，否则读取已有的 Campaign 并上报事件
     */
    fun createCampaign(
        newCamp: Boolean,
        campaignId: Long,
        eventName: String,
        scheduleExpiry: Boolean
    ): InAppCampaign? {
        // A new campaign gets an empty name and skips the repository, the expiry scheduling and
        // the analytics tracking.
        return if (newCamp) {
            InAppCampaign(campaignId, "")
        } else {
            // 获取campaign
            val campaign = inAppRepository.getCampaign(campaignId)
            // An unknown id yields null, and every caller then returns before notifying listeners.
            if (campaign != null) {
                // Only showCampaign passes scheduleExpiry as true; the insert then runs on the
                // single-thread pool rather than on the caller's thread.
                if (scheduleExpiry && campaign.repeatHours > 0) {
                    SingleThreadUtils.getSinglePool().execute {
                        scheduleCampaignExpiry(
                            campaignId,
                            campaign
                        )
                    }
                }
                val campaignIdValue = campaign.campaignId
                val campaignNameValue = campaign.name
                // If tracking fails, the failure is logged and the campaign is still returned.
                try {
                    val jsonObject = JSONObject().apply {
                        put("#campaign_id", campaignIdValue.toString())
                        put("#campaign_name", campaignNameValue)
                    }
                    AnalyseManager.getInstance().trackInternal(eventName, jsonObject)
                } catch (e: Throwable) {
                    logW("InApp.InAppMessageManager trackInAppEvent failed: $eventName")
                }
                InAppCampaign(campaign.campaignId, campaign.name)
            } else {
                null
            }
        }
    }

    /**
     * 处理自定义动作
     */
    fun handleCustomAction(action: InAppAction) {
        // Listeners receive only the action's customData, not the campaign it came from.
        val eventJson = action.customData
        logD("InApp.InAppMessageManager handleInAppCustomAction: $eventJson")
        // 主线程通知
        ExecutorUtils.runOnUiThread {
            // 通知监听器
            notifyCustomAction(this, action)
        }
    }


    /**
     * 处理IAM关闭事件
     */
    fun dismissCampaign(isNewCampaign: Boolean, campaignId: Long) {
        // inAppShowing is cleared before the campaign lookup, so the flag resets even for an
        // unknown campaign; #iam_closed is then tracked without expiry scheduling.
        logD("InApp.InAppMessageManager onInAppMessageDismissed campaign id: $campaignId")
        // 更新iam状态
        inAppShowing.set(false)

        // 创建通知对象
        val inAppMessage = createCampaign(isNewCampaign, campaignId, "#iam_closed", false) ?: return

        // 主线程通知
        ExecutorUtils.runOnUiThread {
            // 通知监听器
            notifyDismissed(this, inAppMessage)
        }
    }

    /**
     * 处理IAM点击事件
     */
    fun clickCampaign(isNewCampaign: Boolean, campaignId: Long, customData: JSONObject?) {
        logD("InApp.InAppMessageManager onInAppMessageClicked campaign id: $campaignId, data: $customData")

        // 创建通知对象
        val inAppMessage = createCampaign(isNewCampaign, campaignId, "#iam_clicked", false) ?: return

        // optString returns an empty string when kvs is absent, and the value is null only when
        // customData itself is null; this string is passed to every navigation action.
        val pushKVsParam: String? = customData?.optString("kvs")
        val inAppAction = InAppAction.create(customData)

        // Listeners hear of every click, whatever the action type handled below.
        ExecutorUtils.runOnUiThread {
            // 通知监听器
            notifyClicked(this, inAppMessage, inAppAction)
        }

        // 处理动作
        if (inAppAction.actionType == EmPush.ActionType.ACTION_CUSTOM.value) {
            // A custom action also reaches listeners a second time, through
            // handleInAppMessageCustomAction.
            handleCustomAction(inAppAction)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_DEEPLINK.value) {
            // The deeplink, open-app and navigate branches use the current activity from
            // ContextUtils, which can be null, together with the kvs string.
            PushHelper.instance
                .openDeeplink(ContextUtils.getActivity(), inAppAction.url, pushKVsParam)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_OPEN_APP.value) {
            PushHelper.instance.openApp(ContextUtils.getActivity(), pushKVsParam)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_NAVIGATE.value) {
            PushHelper.instance
                .navigateDeeplink(ContextUtils.getActivity(), inAppAction.url, pushKVsParam)
        } else if (inAppAction.actionType == EmPush.ActionType.ACTION_NAVIGATE_NOTIFICATION_SETTINGS.value) {
            PushHelper.instance
            // Opens the notification settings; an action type that matches none of these branches
            // gets no handling beyond the listener call.
            NotificationPermission.settingsOpener.openNotificationSettings()
        }
    }

    /**
     * 处理IAM展示
     *
     * @param campaignId 活动参数
     */
    fun showCampaign(isNewCampaign: Boolean, campaignId: Long) {
        // This is the only caller that asks createCampaign to schedule expiry, tracking #iam_shown
        // after inAppShowing is set to true.
        logD("InApp.InAppMessageManager onInAppMessageShown campaign id: $campaignId")
        // 更新iam状态
        inAppShowing.set(true)
        // 创建通知对象
        val inAppMessage =
            createCampaign(isNewCampaign, campaignId, "#iam_shown", true) ?: return

        // 更新iam展示记录
        try {
            // 获取IAM SDK暂存的数据
            // With no stored record, counting starts from a fresh InAppCampaignData.
            var campaignInfo = CampaignCapChecker.capUtils.loadCampaignInfo(campaignId)
            // Any failure up to the SP writes is swallowed, and listeners are still notified
            // below.
            if (campaignInfo == null) {
                campaignInfo = InAppCampaignData()
            }
            campaignInfo.campaignId = campaignId
            // showCount grows on every show, while dayShowCount restarts at 1 on the first show of
            // a new day. Example: a record shown earlier today with dayShowCount 2 becomes 3; one
            // last shown yesterday becomes 1.
            campaignInfo.showCount += 1

            if (CampaignCapChecker.capUtils.isSameDay(campaignInfo.lastShowTime)) {
                campaignInfo.dayShowCount += 1
            } else {
                campaignInfo.dayShowCount = 1
            }
            // lastShowTime is in milliseconds, unlike the expiry time that scheduleCampaignExpiry
            // stores in seconds.
            campaignInfo.lastShowTime = System.currentTimeMillis()
            // 转为json 写入SP
            // 将InAppCampaignData对象转换为JSON字符串存储
            val jsonData = JSONObject().apply {
                put("campaignId", campaignInfo.campaignId)
                put("showCount", campaignInfo.showCount)
                put("lastShowTime", campaignInfo.lastShowTime)
                put("dayShowCount", campaignInfo.dayShowCount)
            }
            val jsonString = jsonData.toString()
            // The per-campaign record is stored under iam_campaign_info_ plus the id, next to a
            // global last-show time and a global show total that is read and incremented here.
            SPUtils.putString("iam_campaign_info_$campaignId", jsonString)
            SPUtils.putLong("iam_last_show", System.currentTimeMillis())
            SPUtils.putInt("iam_show_count", SPUtils.getInt("iam_show_count", 0) + 1)
        } catch (e: Throwable) {
            //ignore
        }

        // 主线程通知
        ExecutorUtils.runOnUiThread {
            // 通知监听器
            notifyShown(this, inAppMessage)
        }
    }

    /**
     * Overrides InAppHandler: it filters campaigns, fetches their detail and shows it, at most
     * once per call; any exception is logged, never thrown.
     */
    override fun showInAppIfPossible(
        eventName: String?,
        eventData: JSONObject?,
        triggerData: JSONObject?
    ) {
        if (!enabled) {
            logD("InApp.InAppMessageManager show in app return, in app message is not enabled, eid: $eventName")
            return
        }
        try {
            if (!eventName.isNullOrEmpty()) {
                val initConfig = InitManager.getInstance().initConfig
                // Needs a non-empty iamConfig; the config is loaded on each call using
                // isRemoteCache, before campaigns matching eventName and eventData are picked.
                if (!initConfig?.iamConfig.isNullOrEmpty()) {
                    inAppRepository.loadConfig(
                        initConfig!!.iamConfig,
                        initConfig.isRemoteCache
                    )
                    val triggerCampaigns =
                        inAppRepository.getTriggerCampaigns(eventName, eventData)
                    if (triggerCampaigns.isEmpty()) {
                        logD("InApp.InAppRepository triggerInApp return, event name $eventName  triggerCampaigns is empty")
                        return
                    }
                    // Example: trigger campaigns with ids 11 and 42 become "11,42" for a single
                    // postEvent request.
                    val campaignIds = triggerCampaigns.map { it.campaignId }.joinToString(",")

                    /* 开始获取IAM配置并展示 */
                    val inAppDetail = InAppNetwork.helper.postEvent(campaignIds, triggerData)
                    // When postEvent returns null, nothing is shown.
                    if (inAppDetail != null) {
                        InAppWebController.showInApp(false, inAppDetail)
                    }
                }
            }
        } catch (e: Throwable) {
            ErrorLogUtils.logError(e, StringBuilder().append("InApp.InAppRepository").append(" showInAppIfPossible error: "))
        }
    }
}
