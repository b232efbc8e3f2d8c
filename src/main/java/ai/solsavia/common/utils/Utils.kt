/*
 * Converts between org.json JSONObject, Android Bundle and Kotlin maps with shallow, one-level
 * copies. Nested objects and arrays are not walked. Null input gives null output where the
 * parameter is nullable.
 */
package ai.solsavia.common.utils

import android.os.Bundle

import androidx.annotation.Keep

import org.json.JSONException
import org.json.JSONObject

@Keep
class Utils {
    @Keep
    companion object {

        @JvmStatic
        @Throws(JSONException::class)
        fun json2Bundle(json: JSONObject?): Bundle? {
            if (json == null) {
                return null
            }
            val res = Bundle()
            for (key in json.keys()) {
                // String is matched before CharSequence, so plain strings use putString.
                // JSONObject.NULL, nested objects, arrays and Boolean all fall to the else branch
                // and are stored as their toString text, for example "null" or "true".
                when (val obj = json[key]) {
                    null -> continue
                    is String -> res.putString(key, obj)
                    is Byte -> res.putByte(key, obj)
                    is Char -> res.putChar(key, obj)
                    is Short -> res.putShort(key, obj)
                    is Int -> res.putInt(key, obj)
                    is Long -> res.putLong(key, obj)
                    is Float -> res.putFloat(key, obj)
                    is Double -> res.putDouble(key, obj)
                    is CharSequence -> res.putCharSequence(key, obj)
                    is ByteArray -> res.putByteArray(key, obj)
                    else -> res.putString(key, obj.toString())
                }
            }
            return res
        }

        @JvmStatic
        fun string2Map(jsonString: String): Map<String, Any>? {
            val jsonObject = JSONObject(jsonString)
            val resultMap: MutableMap<String, Any> = HashMap()
            for (key in jsonObject.keys()) {
                // opt keeps values as org.json types, so nested objects stay JSONObject or
                // JSONArray.
                resultMap[key] = jsonObject.opt(key)
            }
            return resultMap
        }

        @JvmStatic
        @Throws(JSONException::class)
        fun bundle2Json(bundle: Bundle?): JSONObject? {
            if (bundle == null) {
                return null
            }
            val res = JSONObject()
            for (key in bundle.keySet()) {
                // Each value is put as is, without conversion. A nested Bundle or array goes in as
                // the raw object.
                res.put(key, bundle[key])
            }
            return res
        }

        @JvmStatic
        fun json2Map(jsonObject: JSONObject?): MutableMap<String, Any>? {
            if (jsonObject == null) {
                return null
            }
            val resultMap: MutableMap<String, Any> = HashMap()
            for (key in jsonObject.keys()) {
                // Does the same shallow copy as string2Map, but starts from an already parsed
                // object.
                resultMap[key] = jsonObject.opt(key)
            }
            return resultMap
        }
    }
}
