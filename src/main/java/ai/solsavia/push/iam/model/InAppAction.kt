/*
 * Builds an InAppAction from a JSON object holding type, url, actId and an optional kvs string
 * that itself contains a JSON object of custom data.
 */
package ai.solsavia.push.iam.model

import ai.solsavia.common.utils.Utils
import androidx.annotation.Keep
import inapp.ErrorLogUtils
import org.json.JSONObject

@Keep
data class InAppAction(
    val actionType: Int,
    val url: String,
    val actionId: Int,
    var customData: Map<String, Any?>? = null
) {
    companion object {

        @JvmStatic
        fun create(json: JSONObject?): InAppAction {
            return parse(json)
        }

        fun parse(json: JSONObject?): InAppAction {
            // A null json gives type and actId -1 and an empty url; a non-null json lacking those
            // keys gives 0 instead, since optInt defaults to 0.
            val type = json?.optInt("type") ?: -1
            val url = json?.optString("url") ?: ""
            val actId = json?.optInt("actId") ?: -1
            val kvs = json?.optString("kvs")

            var customData: Map<String, Any?>? = null
            if (!kvs.isNullOrEmpty()) {
                // Malformed kvs is only logged, and customData stays null while the rest of the
                // action is still returned.
                try {
                    customData = Utils.json2Map(JSONObject(kvs))
                } catch (e: Throwable) {
                    ErrorLogUtils.logError(e, StringBuilder("InApp.InAppAction customData data parse exception: "))
                }
            }
            return InAppAction(type, url, actId, customData)
        }
    }
}
