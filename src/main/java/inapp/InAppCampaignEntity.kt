/*
 * Immutable description of one in-app campaign, stored by campaignId in
 * InAppConfigEntity.campaigns. Its toString uses short labels to keep log lines compact.
 */
package inapp

import org.json.JSONArray

data class InAppCampaignEntity(
    val campaignId: Long,
    val name: String?,
    val dailyCap: Int,
    val delay: Int,
    val inAppGlobalDnd: Int,
    val eventId: String,
    val priority: Int,
    val frequencyOptions: String?,
    val frequencySettings: JSONArray?,
    val repeatHours: Int,
    val ignoreGlobalDnd: Int
) {
    override fun toString(): String {
        return "InAppCampaignEntity(id=$campaignId, name=$name, dCap=$dailyCap, delay=$delay, iggd=$inAppGlobalDnd, eid=$eventId, prio=$priority, fo=$frequencyOptions, fs=$frequencySettings, rh=$repeatHours, iggdnd=$ignoreGlobalDnd)"
    }
}
