/*
 * Mutable in-app settings; every field starts empty or false.
 */
package inapp

data class InAppConfigEntity(
    var fromRemote: Boolean = false,
    var delay: Int = 0,
    var inAppOptOut: Set<String>? = null,
    var campaigns: Map<Long, InAppCampaignEntity>? = null
)
