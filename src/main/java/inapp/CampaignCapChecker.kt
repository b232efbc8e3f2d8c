/*
 * Decides whether an in-app campaign may be shown again, using a per-campaign record kept as JSON
 * in shared preferences. canShowCampaign loads that record through loadCampaignInfo, then applies
 * a minimum interval since the last showing and a per-day cap. Either limit is skipped when its
 * campaign setting is 0 or less. The shared CapUtils instance is reached through capUtils.
 */
package inapp

import ai.solsavia.common.log.logD
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.SPUtils
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Date
import org.json.JSONObject

object CampaignCapChecker {

    val capUtils: CapUtils = CapUtils()

    class CapUtils {
        /**
         * 加载活动的展示记录
         */
        fun loadCampaignInfo(campaignId: Long): InAppCampaignData? {
            // The key is "iam_campaign_info_" plus the id. A missing entry reads as "".
            val infoString = SPUtils.getString("iam_campaign_info_${campaignId}", "")
            if (infoString.isNullOrEmpty()) {
                return null
            }
            try {
                val json = JSONObject(infoString)
                // optLong and optInt give 0 for absent keys, so a partial record reads as zero
                // counts and a zero timestamp.
                val cId = json.optLong("campaignId")
                val showCount = json.optInt("showCount")
                val lastShowTime = json.optLong("lastShowTime")
                val dayShowCount = json.optInt("dayShowCount")
                return InAppCampaignData(cId, showCount, lastShowTime, dayShowCount)
            } catch (tr: Throwable) {
                logW("InAppData fromJson failed: $infoString")
                return null
            }
        }

        /**
         * 判断活动是否可以展示
         */
        fun canShowCampaign(campaign: InAppCampaignEntity): Boolean {
            logD("InApp.CapUtils check can show campaign: $campaign")

            // With no stored record, the campaign is allowed.
            val cInfo: InAppCampaignData = loadCampaignInfo(campaign.campaignId) ?: return true

            val nowTime = System.currentTimeMillis()
            val lastShowTime = cInfo.lastShowTime
            if (campaign.delay > 0) {
                // 间隔
                val delayTime = campaign.delay * 1000L
                val delta = nowTime - lastShowTime
                // Example: delay 30 gives 30000 ms. A showing 20000 ms ago is blocked. A delta of
                // exactly 30000 is also blocked, because the test is <=.
                if (delta <= delayTime) {
                    logW("InApp.CapUtils can show campaign ${campaign.campaignId} cap false, try later after ${campaign.delay} seconds")
                    return false
                }
            }
            // The stored day count is only trusted when the last showing falls on today's local
            // date. Otherwise it belongs to an earlier day and is ignored. Example: with dailyCap
            // 3 and dayShowCount 3 today, the campaign is blocked.
            if (campaign.dailyCap > 0 && isSameDay(lastShowTime)) {
                // 今日上限
                val dayShowCount = cInfo.dayShowCount
                if (dayShowCount >= campaign.dailyCap) {
                    logW("InApp.CapUtils can show campaign ${campaign.campaignId} cap false, campaign day cap: ${campaign.dailyCap}, campaign day show count : $dayShowCount, try tomorrow")
                    return false
                }
            }
            return true
        }

        /**
         * 是否同一天
         */
        fun isSameDay(targetTimeMs: Long) = try {
            val date1 = Date(targetTimeMs)
            val date2 = Date()
            // Compares yyyyMMdd strings in the default time zone, so two times match only when
            // they fall on the same local calendar day.
            val dateFormat: DateFormat = SimpleDateFormat("yyyyMMdd")
            dateFormat.format(date1) == dateFormat.format(date2)
        } catch (tr: Throwable) {
            false
        }
    }
}
