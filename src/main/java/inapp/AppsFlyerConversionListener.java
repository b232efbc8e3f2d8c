/*
 * Receives AppsFlyer conversion data as a map and, for non-organic installs only, writes
 * attribution fields onto the user profile with AnalyseManager.userSetOnce. Four source keys
 * become #utm_ keys, with NONE as the fallback value, and #mmp is fixed to af. Data that is not a
 * map, lacks af_status or is marked Organic is dropped with a log line. Any error is logged rather
 * than thrown.
 */
package inapp;

import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.DevLogKt;

import android.text.TextUtils;

import java.util.Map;

import org.json.JSONObject;

public class AppsFlyerConversionListener implements ObjectCallback {

    public static final String logTag = AppsFlyerConversionListener.class.getSimpleName() + ": ";

    /**
        * 实现ObjectCallback接口的accept方法，用于接收并处理AppsFlyer的转换数据
        * 该方法主要负责解析AppsFlyer返回的转换数据，并根据数据内容进行相应的处理或存储
        * 
        * @param data AppsFlyer返回的转换数据，为Map类型，包含了一系列键值对信息
        */
    @Override
    public void accept(Object data) {
        try {
            if (!(data instanceof Map)) {
                return;
            }
            Map map = (Map) data;
            Object orgAfStatus = map.get("af_status");
            // A null af_status, or one whose text is empty, writes nothing to the profile.
            if (orgAfStatus == null || TextUtils.isEmpty(orgAfStatus.toString())) {
                DevLogKt.logD(logTag + " appsflyer conversion data sync return, af_status is empty");
                return;
            }
            // The comparison ignores case, so organic and ORGANIC also end the call here.
            if ("Organic".equalsIgnoreCase(orgAfStatus.toString())) {
                DevLogKt.logD(logTag + " appsflyer conversion data sync return, Organic install");
                return;
            }

            JSONObject jsonObject = new JSONObject();
            putUtmValue(jsonObject, "#utm_source", map.get("media_source"));
            putUtmValue(jsonObject, "#utm_campaign", map.get("campaign"));
            putUtmValue(jsonObject, "#utm_adset", map.get("af_adset"));
            putUtmValue(jsonObject, "#utm_ad", map.get("af_ad"));
            jsonObject.put("#mmp", "af");

            // The four UTM keys and #mmp are sent together in a single userSetOnce call.
            AnalyseManager.getInstance().userSetOnce(jsonObject);
            DevLogKt.logD(logTag + " appsflyer data syncConversionData success");
        } catch (Throwable e) {
            ErrorLogUtils.logError(e,  new StringBuilder(logTag).append(" appsflyer data syncConversionData error:"));
        }
    }

    /**
        * 将UTM值放入JSONObject中
        * 
        * @param jsonObject JSONObject对象，用于存储UTM值
        * @param key        关键字，用于在JSONObject中标识UTM值
        * @param value      UTM值，可以是对象类型，会被转换为字符串存储
        */
    public final void putUtmValue(JSONObject jsonObject, String key, Object value) {
        try {
            // A missing value, or one whose text is empty, becomes NONE. For example, a null
            // media_source gives #utm_source NONE, while a campaign of summer is kept as summer.
            String inputString = value != null && !TextUtils.isEmpty(value.toString()) ? value.toString() : "NONE";
            jsonObject.put(key, inputString);
        } catch (Throwable e) {
            // A failed put is logged and only this key is skipped; accept then goes on with the
            // remaining keys.
            ErrorLogUtils.logError(e,  new StringBuilder(logTag).append(" appsflyer data syncConversionData error:"));
        }
    }
}
