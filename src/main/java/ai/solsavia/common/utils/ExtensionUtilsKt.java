/*
 * Null-or-empty checks for org.json containers: a null reference and a container whose length() is
 * zero both count as empty.
 */
package ai.solsavia.common.utils;

import androidx.annotation.Keep;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ExtensionUtilsKt {
    @Keep
    public static final boolean isNullOrEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    @Keep
    public static final boolean isNullOrEmpty(JSONObject object) {
        return object == null || object.length() == 0;
    }
}
