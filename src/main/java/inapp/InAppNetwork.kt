/*
 * Fetches and decodes in-app message payloads from the server. postEvent wraps one event in the
 * common request fields, gzips it, posts it to the campaign endpoint and hands the reply to
 * parseResponse. parseResponse accepts only status 200 with a body, unzips the body when it is
 * gzip, and builds an InAppDetail with its animation pair, adding position and margin for type 0.
 * postEvent catches any exception and returns null, so its callers get either a detail or null.
 */
package inapp

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logW
import ai.solsavia.common.utils.Gzip
import ai.solsavia.common.utils.http.BaseRequest
import ai.solsavia.common.utils.http.HttpResponse
import org.json.JSONArray
import org.json.JSONObject
import java.nio.charset.StandardCharsets

object InAppNetwork {

    val helper = InAppApi()

    class InAppApi() {
        // Maps the server's animation code to a direction. Null (no "anim" object), 0 (a missing
        // key, since optInt defaults to 0) and any code outside 1 to 5 all give NONE.
        fun toAnimationType(code: Int?): AnimationDirection {
            return when (code) {
                1 -> AnimationDirection.SLIDE_UP
                2 -> AnimationDirection.SLIDE_DOWN
                3 -> AnimationDirection.SLIDE_LEFT
                4 -> AnimationDirection.SLIDE_RIGHT
                5 -> AnimationDirection.FADE_IN_OUT
                else -> AnimationDirection.NONE
            }
        }

        // Returns null for a null response, a non-200 status or a 200 with no body. A body that is
        // not valid JSON makes JSONObject throw out of this method, so callers need their own
        // catch.
        fun parseResponse(response: HttpResponse?): InAppDetail? {
            if (response == null) {
                logW("InApp request server handleResponse error: response is empty")
                return null
            }
            when (response.code) {
                200 -> {
                    logW("InApp request nc server success")
                    response.getResponse()?.let { byteArray ->
                        val content = if (Gzip.isGzip(byteArray)) {
                            // The body is checked for the gzip header, so both compressed and
                            // plain replies decode as UTF-8 text.
                            String(Gzip.unGzip(byteArray)!!, StandardCharsets.UTF_8)
                        } else {
                            String(byteArray, StandardCharsets.UTF_8)
                        }
                        return JSONObject(content).let { inAppMsg ->
                            val anim = inAppMsg.optJSONObject("anim")
                            val inAnimation = anim?.optInt("in")
                            val outAnimation = anim?.optInt("out")
                            // optLong and optInt fall back to 0 and optString to an empty string,
                            // so a missing id, type or delay yields 0 instead of failing.
                            val campaignId = inAppMsg.optLong("id")
                            val pageType = inAppMsg.optInt("type")
                            val base = inAppMsg.optString("base")
                            val html = inAppMsg.optString("html")
                            val autoDelay = inAppMsg.optInt("delay")
                            val inAnim = toAnimationType(inAnimation)
                            val outAnim = toAnimationType(outAnimation)
                            val inAppAnimation = InAppDetail.InAppAnimation(inAnim, outAnim)
                            InAppDetail(campaignId, pageType, base, html, autoDelay, inAppAnimation).also {
                                // banner only
                                if (it.type == 0) {
                                    // Position and margin are read only when type is 0, which
                                    // marks a banner; other types keep the defaults of
                                    // InAppDetail.
                                    it.position = inAppMsg.optInt("pos")
                                    it.margin = inAppMsg.optInt("margin")
                                }
                            }
                        }
                    }
                }

                else -> {
                    logW("InApp request server handleResponse error: ${response.code}")
                }
            }
            return null
        }

        // campaignIds goes into the query after "id=" as given, so it must already be a valid
        // query value.
        fun postEvent(campaignIds: String, eventJSON: JSONObject?): InAppDetail? {
            return try {
                val ncOltp = JSONArray()
                ncOltp.put(eventJSON)
                val baseMap = RequestBuilder.buildBaseRequestFields()
                baseMap.put("events", ncOltp)
                val requestUrl = SDKConfiguration.getHost() + "/iam/nc?id=$campaignIds"
                // The JSON request body is gzipped before sending. If postWithException throws, or
                // parsing fails, the catch below turns it into null.
                val postResponse = BaseRequest.postWithException(requestUrl, RequestBuilder.getHeaders(), Gzip.inGzip(baseMap.toString().toByteArray()))
                parseResponse(postResponse)
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }
        }
    }

}
