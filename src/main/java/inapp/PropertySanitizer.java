/*
 * Cleans a JSON property object in place before it is sent. It removes empty names, names with the
 * reserved prefix unless exempted, and values of unsupported types, and it turns arrays,
 * collections and maps into JSON arrays and objects.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.utils.ConvertUtils;

import android.text.TextUtils;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class PropertySanitizer {
    static {
        Pattern.compile("^[a-zA-Z][a-zA-Z\\d_]{0,63}$", Pattern.CASE_INSENSITIVE);
    }

    /**
     * 检查 properties 参数，移除不合法的属性
     *
     * @param properties 要检查的用户自定义的属性
     * @param systemPrefix 事件属性保留前缀
     * @param ignoredExemptingProperties 豁免的属性名
     * @return 始终为 true
     */
    public static boolean sanitizeProperties(JSONObject properties, String systemPrefix, Set ignoredExemptingProperties) {
        // Null or empty input is accepted unchanged; the method returns true on every path.
        if (properties == null || properties.length() == 0) {
            return true;
        }

        // 遍历拷贝（Date 已转为时间戳），以便在遍历时修改 properties
        JSONObject copy;
        try {
            // Keys are iterated on a copy so that removing them from properties does not disturb
            // the iteration; Date values in the copy are replaced by their millisecond time.
            copy = new JSONObject(properties.toString());
            Iterator keys = properties.keys();
            while (keys.hasNext()) {
                String k = (String) keys.next();
                Object v = properties.get(k);
                if (v instanceof Date) {
                    copy.put(k, ((Date)v).getTime());
                }
            }
        } catch (JSONException e) {
            // If the copy cannot be built, the loop iterates properties itself.
            copy = properties;
        }
        Iterator keys = copy.keys();
        while (keys.hasNext()) {
            String k = (String) keys.next();
            if (TextUtils.isEmpty(k)) {
                DevLogKt.logW(new StringBuilder().append("k"+0).append(" Empty property name is not allowed.").toString());
                properties.remove(k);
            }
            // Exempted names keep their reserved prefix; a null exemption set exempts nothing.
            if (k.startsWith(systemPrefix)) {
                if (ignoredExemptingProperties == null || !ignoredExemptingProperties.contains(k)) {
                    DevLogKt.logW(new StringBuilder().append("k"+0).append(" Check property failed: property name starts with '").append(systemPrefix).append("' is not allowed: ").append(k).toString());
                    properties.remove(k);
                }
            }
            try {
                // A key removed above is no longer present, so this get throws JSONException,
                // which is caught and logged.
                Object v = properties.get(k);

                //判断属性
                if (v.getClass().isArray()) {
                    // Arrays, collections and maps are replaced in properties by their JSON form,
                    // so nested values are stored as JSONArray or JSONObject.
                    v = ConvertUtils.toArray(v);
                    properties.put(k, v);
                } else if (v instanceof Collection) {
                    v = new JSONArray((Collection) v);
                    properties.put(k, v);
                } else if (v instanceof Map) {
                    v = new JSONObject((Map) v);
                    properties.put(k, v);
                }

                // Date passes because Date values in properties are left as they are;
                // JSONObject.NULL and all other types are removed.
                if (!(v instanceof String || v instanceof Number || v instanceof Boolean || v instanceof Date || v instanceof JSONArray || v instanceof JSONObject)) {
                    DevLogKt.logW(new StringBuilder().append("k"+0).append(" Property value must be type String, Number, Boolean, Date, JSONObject or JSONArray").toString());
                    properties.remove(k);
                }
            } catch (JSONException e) {
                DevLogKt.logW("k"+0+" Unexpected parameters." + e);
            }
        }

        return true;
    }


}
