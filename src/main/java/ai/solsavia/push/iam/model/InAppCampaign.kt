/*
 * Holds a campaign id and an optional name, and create gives Java a static factory.
 */
package ai.solsavia.push.iam.model

import androidx.annotation.Keep

@Keep
data class InAppCampaign(val campaignId: Long, val campaignName: String? = "") {
    companion object {
        @JvmStatic
        fun create(campaignId: Long, campaignName: String?) =
            InAppCampaign(campaignId, campaignName)
    }
}
