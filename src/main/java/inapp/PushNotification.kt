/*
 * Builds a push notification model from a JSON payload at construction. parse copies the known
 * keys into the text, image, channel and expiry fields and assigns a fresh notification id. A
 * failure is logged and keeps whatever was set before it.
 */
package inapp

import ai.solsavia.common.log.sLogW
import org.json.JSONObject

class PushNotification(obj: JSONObject) {
    var channelId: String = "SolsaVia"
    var channelName: String = "General"
    var campaignId: Long? = null
    var expireTime: Long = 0
    var message: String? = null
    var title: String? = null
    var summary: String? = null
    var bigImageUrl: String? = null
    var largeIconUrl: String? = null
    var contentAvailable: Boolean = false
    var notificationId: Int = 0

    init {
        parse(obj)
    }

    fun parse(obj: JSONObject?) {
        try {
            // The current time plus a random int, truncated to Int, gives a new id on each parse;
            // the value may be negative.
            notificationId = (System.currentTimeMillis() + kotlin.random.Random.Default.nextInt()).toInt()
            // A null obj throws here and lands in the catch, which leaves the defaults in place.
            // Missing string keys become empty strings rather than null.
            campaignId = obj!!.optLong("campaign_id")
            obj.optLong("campaign_sub_id")
            obj.optString("campaign_name")
            expireTime = obj.optLong("campaign_expire")
            message = obj.optString("alert")
            title = obj.optString("title")
            summary = obj.optString("summary")
            channelId = obj.optString("channel_id", "SolsaVia")
            channelName = obj.optString("channel_name", "General")
            obj.optInt("type", -1)
            obj.optString("url")
            // Only the string form "1" sets contentAvailable, so "true" leaves it false.
            contentAvailable = "1" == obj.optString("content_available")
            obj.optString("custom")
            bigImageUrl = obj.optString("big_image")
            largeIconUrl = obj.optString("large_icon")
        } catch (e: Throwable) {
            sLogW("PusNotification parse error: ${e.message}")
        }
    }
}
