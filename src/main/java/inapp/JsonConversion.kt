/*
 * Converts arbitrary values into forms that org.json accepts. wrapJsonValue dispatches on the
 * value's runtime type and sends arrays to toJsonArray. toJsonArray wraps each element back
 * through wrapJsonValue, so the two recurse into nested structures. converter is the shared
 * instance.
 */
package inapp

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object JsonConversion {
    internal val converter = JsonConverter()

    class JsonConverter {
        // Object and primitive arrays are accepted; anything else throws JSONException. Elements
        // are wrapped recursively, so nested arrays become nested JSONArrays.
        fun toJsonArray(array: Any?): JSONArray {
            if (array == null || !array.javaClass.isArray) {
                throw JSONException("Not a primitive array: " + array?.javaClass)
            } else {
                val results = JSONArray()
                // Reflection gives the length and elements for object and primitive arrays alike.
                val length = java.lang.reflect.Array.getLength(array)
                var i = 0
                while (i < length) {
                    results.put(wrapJsonValue(java.lang.reflect.Array.get(array, i)))
                    ++i
                }
                return results
            }
        }

        // null becomes JSONObject.NULL. JSON values pass through unchanged. Collections and maps
        // go to the org.json constructors. Numbers, booleans, strings and chars are returned as
        // they are. Any other object becomes its toString() text.
        fun wrapJsonValue(o: Any?) : Any {
            return when (o) {
                null -> JSONObject.NULL
                is JSONArray, is JSONObject -> o
                JSONObject.NULL -> o
                is Collection<*> -> JSONArray(o)
                is Array<*> -> toJsonArray(o)
                is Map<*, *> -> JSONObject(o)
                !is Number -> {
                    if (o !is Boolean) {
                        if (o is String) {
                            o
                        } else if (o is Char) {
                            o
                        } else {
                            o.toString()
                        }
                    } else {
                        o
                    }
                }
                else -> {
                    o
                }
            }
        }
    }
}
