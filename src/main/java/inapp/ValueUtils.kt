/*
 * Helpers for comparing a source value with a condition value and for computing past times.
 * Equality is numeric when the source is a number and textual otherwise. Containment checks array
 * elements or substrings. getMillisAgo counts back from now.
 */
package inapp

import org.json.JSONArray
import java.util.Calendar

object ValueUtils {

    val helper = ValueHelper()

    class ValueHelper {
        fun isEqualValue(src: Any?, condValue: Any?): Boolean {
            try {
                // A numeric source is compared as doubles, so 5 equals "5.0". A condition value
                // that is not a number throws, which gives false.
                return if (src is Number) {
                    src.toDouble() == condValue.toString().toDouble()
                } else {
                    src.toString() == condValue.toString()
                }
            } catch (e: Exception) {
                return false
            }
        }

        fun containsValue(src: Any?, condValue: Any?): Boolean {
            if (src == null || condValue == null) {
                return false
            }
            // Arrays match only on a whole element's string form. Other values match on a
            // substring, so "abc" contains "b".
            if (src is JSONArray) {
                for (i in 0 until src.length()) {
                    if (src.optString(i) == condValue.toString()) {
                        return true
                    }
                }
                return false
            }
            return src.toString().contains(condValue.toString())
        }

        fun getMillisAgo(count: Int, valueType: String): Long {
            val calendar = Calendar.getInstance()
            // Units other than "Days", "Weeks" and "Month" leave the calendar at the current time.
            when (valueType) {
                "Days" -> calendar.add(Calendar.DATE, -count)
                "Weeks" -> calendar.add(Calendar.DATE, -count * 7)
                "Month" -> calendar.add(Calendar.MONTH, -count)
            }
            return calendar.timeInMillis
        }

        fun isNotBlank(value: Any?): Boolean {
            // Null and the empty string give false; a blank " " gives true.
            return value?.toString()?.isNotEmpty() == true
        }
    }
}
