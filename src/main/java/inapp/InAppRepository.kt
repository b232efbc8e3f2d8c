/*
 * Holds the in-app campaign configuration and decides which campaigns an event may show.
 * loadConfig fills the shared config and the loaded flag from a JSON object, and
 * getTriggerCampaigns and getCampaign then read config.campaigns. A campaign is returned for an
 * event only when three checks pass: its event id matches, canShowCampaign allows it under the
 * global delay and its own caps, and its frequency settings, if it has any, pass
 * evaluateTriggerCondition. showPreview skips all of these: it fetches one preview on a background
 * executor and shows it directly.
 */
package inapp

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.ContextUtils
import ai.solsavia.common.utils.ExecutorUtils
import ai.solsavia.common.utils.SPUtils
import ai.solsavia.common.utils.http.BaseRequest
import ai.solsavia.common.utils.isNullOrEmpty
import org.json.JSONArray
import org.json.JSONObject

class InAppRepository {

    /**
     * Set once any config has been applied. After that, local configs are ignored, and only a
     * first remote one can still replace the data.
     */
    var loaded = false

    /**
     * Single config instance that loadConfig updates field by field rather than replacing.
     */
    val config = InAppConfigEntity()

    /**
     * Runs the request through ExecutorUtils so the caller's thread does not wait on the network.
     */
    fun showPreview(previewId: String) {
        ExecutorUtils.execute {
            showPreviewInApp(previewId)
        }
    }

    private fun showPreviewInApp(previewId: String) {
        logD("InApp.InAppRepository showPreviewInApp: $previewId, current activity: ${ContextUtils.getActivity()}")
        val ret = try {
            val requestUrl = SDKConfiguration.getHost() + "/iam/preview?id=$previewId"
            // A failed request or an unparsable reply becomes null through the catch, and nothing
            // is shown.
            val getResponse = BaseRequest.get(requestUrl, RequestBuilder.getHeaders(), true)
            InAppNetwork.helper.parseResponse(getResponse)
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
        if (ret != null) {
            InAppWebController.showInApp(true, ret)
        }
    }

    fun getTriggerCampaigns(eid: String, attr: JSONObject?): List<InAppCampaignEntity> {
        try {
            val campaigns = config.campaigns
            if (campaigns.isNullOrEmpty()) {
                logD("InApp.InAppRepository getTriggerCampaigns for $eid return: campaigns is empty")
                return emptyList()
            }
            return buildList {
                campaigns.values.forEach { campaign ->
                    val matchEventId = campaign.eventId == eid
                    // The checks run left to right. canShowCampaign, which reads the last-show
                    // time and the caps, runs only for campaigns of this event. Trigger evaluation
                    // runs only when frequency settings are present.
                    if (matchEventId && canShowCampaign(campaign) && (campaign.frequencySettings.isNullOrEmpty() || evaluateTriggerCondition(eid, campaign.frequencyOptions, campaign.frequencySettings, attr))) {
                        add(campaign)
                    }
                }
            }
        } catch (t: Throwable) {
            // Any throwable during filtering is logged and an empty list is returned, which drops
            // campaigns that had already matched.
            logW("InApp.InAppRepository getTriggerCampaigns for $eid error: ${t.message}")
        }
        return emptyList()
    }

    /**
     * Looks up the campaign id in the map built by loadConfig. Gives null when no campaigns are
     * loaded or the id is absent.
     */
    fun getCampaign(id: Long): InAppCampaignEntity? {
        return config.campaigns?.get(id).also {
            if (it == null) {
                logD("InApp.InAppRepository can show campaign for $id failed, campaign not found")
            }
        }
    }

    /**
     * Synchronized so that concurrent local and remote loads cannot interleave. An empty object is
     * ignored. A remote config is applied only once, and a local config only before anything is
     * loaded, so remote data can replace local data but not the reverse.
     */
    @Synchronized
    fun loadConfig(iamConfig: JSONObject, remote: Boolean) {
        if (iamConfig.length() == 0) {
            return
        }

        if (remote && config.fromRemote) {
            logD("InApp.InAppRepository loadConfig return, load remote config already")
            return
        }

        if (!remote && loaded) {
            return
        }

        // global delay
        config.delay = iamConfig.optInt("delay")

        // inAppOptOut
        iamConfig.optJSONArray("dndp").takeIf {
            // A missing or empty "dndp" array leaves the previous opt-out set untouched.
            !it.isNullOrEmpty()
        }.let { jsonArray ->
            if (jsonArray == null) {
                return@let
            }
            // The linked set keeps the server order while dropping duplicates and empty entries.
            val set = linkedSetOf<String>()
            for (i in 0 until jsonArray.length()) {
                val ptl = jsonArray.optString(i)
                if (ptl.isNotEmpty()) {
                    set.add(ptl)
                }
            }
            config.inAppOptOut = set
        }

        // campaigns
        // Without a campaign array the campaigns stay, but the config still counts as loaded.
        val jsonArray = iamConfig.optJSONArray("cs") ?: run {
            config.fromRemote = remote
            loaded = true
            return
        }
        val lst = mutableListOf<InAppCampaignEntity>()
        for (i in 0 until jsonArray.length()) {
            jsonArray.optJSONObject(i)?.let { jsonObject ->
                val eid = jsonObject.optString("eid")
                // Campaigns without an event id could never match a trigger, so they are dropped.
                if (eid.isEmpty()) {
                    return@let
                }
                val campaign = InAppCampaignEntity(
                    campaignId = jsonObject.optLong("id"),
                    name = jsonObject.optString("name"),
                    dailyCap = jsonObject.optInt("dCap"),
                    delay = jsonObject.optInt("delay"),
                    inAppGlobalDnd = jsonObject.optInt("iggd"),
                    eventId = eid,
                    priority = jsonObject.optInt("prio"),
                    frequencyOptions = jsonObject.optString("fo"),
                    frequencySettings = jsonObject.optJSONArray("fs"),
                    repeatHours = jsonObject.optInt("rh"),
                    ignoreGlobalDnd = jsonObject.optInt("iggdnd"),
                )
                lst.add(campaign)
            }
        }
        // Keys are campaign ids, and when two entries share an id the later one wins: ids 7, 9, 7
        // give a map of two campaigns that holds the second 7. The whole map is replaced, so
        // campaigns absent from this config disappear.
        config.campaigns = lst.associateBy {
            it.campaignId
        }
        config.fromRemote = remote
        loaded = true
    }

    /**
     * 是否可以弹出in app
     * 1. campaign 忽略全局延迟时, 只检查campaign频控
     * 2. 否则上次弹窗超过全局延迟后, 再检查campaign频控
     */
    fun canShowCampaign(campaign: InAppCampaignEntity): Boolean {
        val delay = config.delay
        // iggd 1 skips the global delay and checks only the campaign's own caps.
        val ignoreDelay = campaign.inAppGlobalDnd == 1
        var canShowCampaignTag: Boolean
        if (ignoreDelay) {
            logD(
                "InApp.CapUtils check can show campaign ${campaign.campaignId}, ignore global delay, check campaign cap")
            canShowCampaignTag = CampaignCapChecker.capUtils.canShowCampaign(campaign)
        } else {
            // 当前时间是否是在上次弹窗时间的delay分钟后
            val lastShowInAppTime = SPUtils.getLong("iam_last_show", 0L)
            logD(
                "InApp.CapUtils check can show campaign ${campaign.campaignId} global cap delay: $delay minutes, last show time: $lastShowInAppTime")
            // The global delay is in minutes, so with delay 30 the gap must exceed 1,800,000 ms. A
            // stored time of 0, the default when nothing has been recorded, lets the check pass.
            if (System.currentTimeMillis() - lastShowInAppTime > (delay * 60 * 1000L)) {
                canShowCampaignTag = CampaignCapChecker.capUtils.canShowCampaign(campaign)
            } else {
                logW(
                    "InApp.CapUtils check can show campaign ${campaign.campaignId} global cap false, try later after $delay minutes")
                canShowCampaignTag = false
            }
        }

        logD(
            "InApp.InAppRepository can show in app message for campaignId: ${campaign.campaignId}, name: ${campaign.name}, canShow: $canShowCampaignTag")
        return canShowCampaignTag
    }

    /**
     * 判断触发条件是否满足
     */
    fun evaluateTriggerCondition(
        eventId: String,
        filterOp: String?,
        triggers: JSONArray?,
        attrs: JSONObject?,
    ): Boolean = kotlin.runCatching {
        // Null or empty triggers count as satisfied. Otherwise filterOp must be non-null; a null
        // filterOp or any evaluator error is logged and yields false.
        logD("InApp.InAppRepository evaluateTriggerCondition() : FilterOperator: $filterOp, Attribute for evaluation: $attrs")
        // when trigger conditions are not set, return true.
        if (triggers.isNullOrEmpty()) {
            return@runCatching true
        }
        ConditionEvaluator.evaluate(eventId, filterOp!!, triggers, attrs)
    }.getOrElse {
        ErrorLogUtils.logError(
            it,
            StringBuilder().append("InApp.InAppRepository evaluateTriggerCondition() : Error while evaluating condition: ")
                .append(triggers).append(", "))
        return false
    }
}
