package inapp;

import ai.solsavia.common.log.DevLogKt;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Hands the SDK's ids to AppsFlyer as additional data, reached by reflection like the Adjust
 * side, so that AppsFlyer stays optional.
 */
public class ConversionMapSender extends ThirdPartySyncTask {
    public ConversionMapSender(Map params) {
        super(params);
    }

    @Override
    public void syncThirdPartyData() {
        try {
            Class<?> lib = Class.forName("com.appsflyer.AppsFlyerLib");
            Object instance = lib.getMethod("getInstance").invoke(null);
            Method method = lib.getMethod("setAdditionalData", Map.class);
            method.invoke(instance, new HashMap<>(params));
            DevLogKt.logD(logTag + "appsflyer data synchronization success");
        } catch (Throwable e) {
            ErrorLogUtils.logError(e, new StringBuilder(logTag).append("appsflyer data synchronization error:"));
        }
    }
}
