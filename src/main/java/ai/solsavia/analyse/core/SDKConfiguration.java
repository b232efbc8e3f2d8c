/*
 * Static store for the endpoint host, the SDK key and the user id. The init and event URLs are
 * derived from the host on each call, so setHost moves both endpoints. The user id is persisted
 * through SPUtils under "cdid", while the host and key live only in memory.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.common.log.LogSettingsKt;
import ai.solsavia.common.utils.SPUtils;

import android.text.TextUtils;

import androidx.annotation.Keep;

@Keep
public class SDKConfiguration {

    private static String sHost = "https://a.analytics-host.example";
    private static String sSdkKey;


    private SDKConfiguration() {
    }

    public static String getEventUrl() {
        return getHost() + "/e";
    }


    public static String getHost() {
        // Falls back to the default host if sHost is empty; setHost already rejects empty input.
        return (TextUtils.isEmpty(sHost) ? "https://a.analytics-host.example" : sHost);
    }


    public static String getInitUrl() {
        return getHost() + "/init";
    }


    public static String getSdkKey() {
        return sSdkKey;
    }

    public static String getUserId() {
        // Returns "" when no id has been stored, and RequestBuilder.init then leaves "cdid" out.
        return SPUtils.getString("cdid", "");
    }

    /**
     * Only toggles logging; a later applyConfig can switch it on again from the server's debug
     * flag.
     */
    public static void setDebug(boolean mode) {
        LogSettingsKt.setDebugEnabled(mode);
    }


    public static void setHost(String host) {
        if (TextUtils.isEmpty(host)) return;
        sHost = host;
    }

    public static void setSdkKey(String sdkKey) {
        sSdkKey = sdkKey;
    }

    public static void setUserId(String userId) {
        SPUtils.putString("cdid", userId);
    }

}
