package ai.solsavia.analyse.core.iam

import org.json.JSONObject

/**
 * Shows the in-app message that a tracked event triggers, when one is due.
 */
interface InAppHandler {
    fun showInAppIfPossible(eventId: String?, props: JSONObject?, fullEvent: JSONObject?)
}
