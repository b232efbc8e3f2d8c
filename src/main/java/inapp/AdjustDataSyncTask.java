/*
 * Copies each entry of the inherited parameter map into the Adjust SDK as a session callback
 * parameter, finding the Adjust method by reflection. Any failure, including that lookup, is
 * caught and logged, so a sync never throws to its caller.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import com.adjust.sdk.Adjust;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.Set;

public class AdjustDataSyncTask extends ThirdPartySyncTask {

    public AdjustDataSyncTask(Map params) {
        super(params);
    }

    /**
     * 通过反射调用Adjust的addSessionCallbackParameter方法，将参数添加到会话回调中
     */
    @Override
    public void syncThirdPartyData() {
        try {
            DevLogKt.logW(logTag + "adjust data synchronization syncThirdPartyData");
            // If the method is absent, getMethod throws and the whole sync ends in the catch below
            // with nothing sent.
            Method method = Adjust.class.getMethod("addSessionCallbackParameter", String.class, String.class);
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                if (entry != null) {
                    String key = (String) entry.getKey();
                    Object value = entry.getValue();
                    // Entries with a null or empty key are skipped. Values are turned into text
                    // with String.valueOf, so a null value is sent as the text null.
                    if (!TextUtils.isEmpty(key))
                        method.invoke(null, key, String.valueOf(value));
                }
            }
            DevLogKt.logD(logTag + "adjust data synchronization success");
        } catch (Throwable e) {
            ErrorLogUtils.logError(e, new StringBuilder(logTag).append("adjust data synchronization error:"));
        }
    }
}
