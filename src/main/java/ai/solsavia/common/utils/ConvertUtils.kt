package ai.solsavia.common.utils

import androidx.annotation.Keep
import inapp.JsonConversion
import org.json.JSONArray

/**
 * A utility class for conversion of traditional data types.
 *
 * This class provides static methods to convert input from collections to array objects.
 */
@Keep
class ConvertUtils private constructor() {
    @Keep
    companion object {
        /**
         * Convert request header which is in type of `Map<String, List<String>>` to a `Map<String, String>` by
         * combining List<String> to one string separated by `#`.
         * @param header Request header.
         * @return Formatted request header.
         */
        @JvmStatic
        fun convertHeaderToMap(header: Map<String, List<String>?>?): Map<String, String?>? {
            // A null header gives null, and an empty header gives an empty map.
            var result: Map<String, String?>? = null
            if (null != header) {
                // Example: {"Set-Cookie": ["a=1", "b=2"]} becomes {"Set-Cookie": "a=1#b=2"}. A
                // null list stays null. Values that contain '#' cannot be split back
                // unambiguously.
                result = header.mapValues { entry -> entry.value?.joinToString("#") }.toMap()
            }
            return  result
        }

        /**
         * Converts exists value with primitive type to JsonArray.
         *
         * @param object Collection object.
         * @return Return JsonArray.
         */
        @JvmStatic
        fun toArray(`object`: Any?): JSONArray? {
            // Conversion rules belong to JsonConversion.converter. This wrapper adds none.
            return JsonConversion.converter.toJsonArray(`object`)
        }

        /**
         * Resolves value to different primitive type.
         *
         * @param value Valid input value.
         * @return Return the resolved value.
         */
        @JvmStatic
        fun wrap(value: Any?): Any? {
            return JsonConversion.converter.wrapJsonValue(value)
        }
    }
}
