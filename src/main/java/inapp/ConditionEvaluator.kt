/*
 * Decides whether an event satisfies a list of attribute filters, each a JSON object giving an
 * attribute name, an operator code and up to two values. evaluate builds a base request map, adds
 * the user id and event id, and splits off its "bps" object. Each filter then reads its attribute
 * from the base fields when the name starts with "$", and otherwise from the event attributes with
 * "bps" as fallback. Comparisons go through ValueUtils.helper, and the "logic" string decides
 * whether filters combine as AND or OR.
 */
package inapp

import ai.solsavia.analyse.core.RequestBuilder
import ai.solsavia.analyse.core.SDKConfiguration
import ai.solsavia.common.log.logD
import ai.solsavia.common.utils.isNullOrEmpty
import android.content.pm.PackageManager
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal abstract class ConditionEvaluator {

    companion object {

        /**
         * Returns true when filters is null or empty. With logic "OR" it returns true at the first
         * satisfied filter, and with "AND" it returns false at the first failing one. For any
         * other logic value, null included, every filter is evaluated and only the last one's
         * result is returned, so [pass, fail] gives false and [fail, pass] gives true.
         */
        @Throws(PackageManager.NameNotFoundException::class, JSONException::class)
        fun evaluate(eid: String, logic: String?, filters: JSONArray?, evtAttrs: JSONObject?): Boolean {
            if (filters.isNullOrEmpty()) return true

            val baseParams = RequestBuilder.buildBaseRequestFields()
            // These two keys let filters named "$cdid" and "$eid" read the user id and the event
            // id.
            baseParams.put("cdid", SDKConfiguration.getUserId())
            baseParams.put("eid", eid)

            // Removing "bps" from baseParams means "$bps" finds nothing, while plain names fall
            // back to fields inside this object.
            val bps = baseParams.optJSONObject("bps")
            baseParams.remove("bps")

            val filterCount = filters!!.length()
            var isConditionSatisfied = false
            (0 until filterCount).forEach { index ->
                val param = filters.optJSONObject(index)
                // Initialize Filter object to default if param is null or invalid
                val operatorFilter = AttributeFilter()
                if (param != null) {
                    try {
                        // optString yields an empty string for a missing "prop", and such a filter
                        // counts as satisfied below. A missing "op" yields an empty string that
                        // reaches the unsupported-operator branch and fails.
                        operatorFilter.name = param.optString("prop")
                        operatorFilter.operator = param.optString("op")
                        operatorFilter.dataType = param.optInt("dt")

                        val values = param.optJSONArray("vs")
                        if (!values.isNullOrEmpty()) {
                            // value2 is set only when "vs" holds at least two values.
                            operatorFilter.value1 = values?.opt(0)

                            if (values!!.length() > 1) {
                                operatorFilter.value2 = values.opt(1)
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                // evaluate the condition
                val attrKey = operatorFilter.name
                if (attrKey.isNullOrEmpty()) {
                    isConditionSatisfied = true
                } else {
                    // get attribute value
                    val attrVal = if (attrKey.startsWith("$")) {
                        baseParams.opt(attrKey.substring(1))
                    } else {
                        // An event attribute wins over a "bps" field of the same name; bps is
                        // consulted only when the event lacks the key or evtAttrs is null.
                        evtAttrs?.opt(attrKey) ?: bps?.opt(attrKey)
                    }

                    val valueUtils = ValueUtils.helper
                    val op = operatorFilter.operator
                    val v1 = operatorFilter.value1
                    val v2 = operatorFilter.value2

                    when (op) {
                        "eq" -> {
                            isConditionSatisfied = valueUtils.isEqualValue( attrVal, v1 )
                        }
                        "ne" -> {
                            isConditionSatisfied = !valueUtils.isEqualValue( attrVal, v1 )
                        }
                        "ct" -> {
                            isConditionSatisfied = valueUtils.containsValue( attrVal, v1 )
                        }
                        "nc" -> {
                            isConditionSatisfied = !valueUtils.containsValue( attrVal, v1 )
                        }
                        "ns" -> {
                            isConditionSatisfied = !valueUtils.isNotBlank( attrVal )
                        }
                        "st" -> {
                            isConditionSatisfied = valueUtils.isNotBlank( attrVal )
                        }
                        "al" -> {
                            // True when the numeric attribute exceeds what getMillisAgo returns
                            // for the first value and the second value as text. The first value is
                            // parsed as a double and truncated, so "7.9" becomes 7. A null v1
                            // turns into the text "null", fails to parse and gives false.
                            isConditionSatisfied = try {
                                (attrVal as Number).toDouble() > valueUtils.getMillisAgo(v1.toString().toDouble().toInt(), v2.toString())
                            } catch (e: Exception) { false }
                        }
                        "bl" -> {
                            isConditionSatisfied = try {
                                (attrVal as Number).toDouble() < valueUtils.getMillisAgo(v1.toString().toDouble().toInt(), v2.toString())
                            } catch (e: Exception) { false }
                        }
                        "gt" -> {
                            // Both "3" and 3 in "vs" parse to 3.0, so string and numeric filter
                            // values compare alike. A non-Number attribute, even the string "5",
                            // fails the cast and gives false.
                            isConditionSatisfied = try {
                                (attrVal as Number).toDouble() > v1.toString().toDouble()
                            } catch (e: Exception) { false }
                        }
                        "lt" -> {
                            isConditionSatisfied = try {
                                (attrVal as Number).toDouble() < v1.toString().toDouble()
                            } catch (e: Exception) { false }
                        }
                        "ge" -> {
                            // A missing or non-numeric attribute gives false, as for gt, lt and le.
                            isConditionSatisfied = try {
                                attrVal is Number && attrVal.toDouble() >= v1.toString().toDouble()
                            } catch (e: Exception) { false }
                        }
                        "le" -> {
                            isConditionSatisfied = try {
                                (attrVal as Number).toDouble() <= v1.toString().toDouble()
                            } catch (e: Exception) { false }
                        }
                        "bt" -> {
                            // A missing or non-numeric attribute lies in no range and gives false.
                            isConditionSatisfied = try {
                                if (attrVal !is Number) {
                                    false
                                } else {
                                    val value = attrVal.toDouble()
                                    val bound1 = v1.toString().toDouble()
                                    val bound2 = v2.toString().toDouble()
                                    // Bounds may come in either order and both ends are inclusive:
                                    // with vs [10, 5] the range is 5 to 10, so 5 and 10 pass and
                                    // 11 fails.
                                    value >= minOf(bound1, bound2) && value <= maxOf(bound1, bound2)
                                }
                            } catch (e: Exception) { false }
                        }
                        "nb" -> {
                            isConditionSatisfied = try {
                                val value = (attrVal as Number).toDouble()
                                val bound1 = v1.toString().toDouble()
                                val bound2 = v2.toString().toDouble()
                                // The opposite of "bt" for numbers: with vs [10, 5], 4 and 11 pass
                                // while 5 and 10 fail. A non-numeric attribute still gives false
                                // here, not true.
                                value < minOf(bound1, bound2) || value > maxOf(bound1, bound2)
                            } catch (e: Exception) { false }
                        }
                        else -> {
                            // unsupported operator
                            isConditionSatisfied = false
                        }
                    }
                }

                logD("InApp ConditionEvaluator evaluate() : FilterOperator: $operatorFilter, Attribute for evaluation: $attrKey, isFilterSatisfied: $isConditionSatisfied")

                // Short-circuiting stops at the first filter that fixes the overall outcome, so
                // later filters are neither evaluated nor logged.
                if (isConditionSatisfied && logic == "OR") {
                    return true
                }
                if (!isConditionSatisfied && logic == "AND") {
                    return false
                }
            }

            return isConditionSatisfied
        }
    }
}
