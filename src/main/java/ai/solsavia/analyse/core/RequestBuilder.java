/*
 * Builds and sends the SDK's two HTTP requests, init and event upload, both as gzip-compressed
 * JSON POSTs with the same headers. buildBaseRequestFields gathers the common device, session and
 * app fields. init adds the key and user id, posts to the init URL, parses the reply into an
 * InitConfig with initFormat, and routes the outcome to onInitSuccess or onInitFailed, which
 * update the InitManager held by the callback. track posts event batches to the event URL, and
 * handleEventResponse feeds any ssid in the reply back to AnalyseManager. Both senders catch every
 * exception and turn it into a failure result or a log line, so none reaches the caller.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.core.iam.InAppTriggerHelper;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.common.DeviceIdsManager;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.DeviceUtils;
import ai.solsavia.common.utils.Gzip;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.common.utils.http.BaseRequest;
import ai.solsavia.common.utils.http.HttpResponse;

import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.core.app.NotificationManagerCompat;

import inapp.AppLaunchUtils;
import inapp.ErrorLogger;
import inapp.InitResult;
import inapp.OrientationTracker;
import inapp.SessionTracker;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 初始化与事件请求的构建与发送
 */
@Keep
public class RequestBuilder {
    private static final String TAG = RequestBuilder.class.getSimpleName() + ": ";



    /**
     * Optional fields are added only when they carry information, so a missing key means unknown,
     * off or empty.
     */
    @Keep
    public static JSONObject buildBaseRequestFields() throws PackageManager.NameNotFoundException, JSONException {
        Application app = ContextUtils.getApplication();
        JSONObject data = BaseRequest.baseRequestFields();
        data.put("appk", SDKConfiguration.getSdkKey());
        data.put("rid", DeviceUtils.createReqId());
        data.put("session", SessionTracker.SessionTrackerHolder.INSTANCE.sessionId);
        int orientation = getOrientation();
        // getOrientation returns 0 when the orientation is unknown, and then "sco" is left out.
        if (orientation != 0) {
            data.put("sco", orientation);
        }
        data.put("dtype", DeviceUtils.getDeviceType());

        String gaid = DeviceIdsManager.getGaid(app);
        if (!TextUtils.isEmpty(gaid) && !"00000000-0000-0000-0000-000000000000".equals(gaid)) {
            data.put("gaid", gaid);
        }
        // adtk is 1 only when limit-ad-tracking is not enabled; otherwise the key is absent.
        if (!DeviceIdsManager.isLimitAdTrackingEnabled(app)) {
            data.put("adtk", 1);
        }

        // Notification permission
        Pattern pattern = AppLaunchUtils.emailPattern;
        // The value defaults to true, so if the permission check throws, ntf=1 is still sent.
        boolean enabled = true;
        try {
            enabled = NotificationManagerCompat.from(ContextUtils.getApplication()).areNotificationsEnabled();
        } catch (Throwable ignored) {
        }
        if (enabled) {
            data.put("ntf", 1);
        }

        // "com.android.vending" is the Google Play Store package, so gp=1 marks devices with the
        // Play Store installed.
        if (AppUtils.isApkInstalled(app, "com.android.vending")) {
            data.put("gp", 1);
        }

        //Super Property
        JSONObject superProperties = AnalyseManager.getInstance().getSuperProperties();
        if (superProperties != null) {
            data.put("bps", superProperties);
        }

        //SSID
        String ssid = AnalyseManager.getInstance().getSSID();
        if (!TextUtils.isEmpty(ssid)) {
            data.put("ssid", ssid);
        }

        //OS version
        String version = Build.VERSION.RELEASE;
        // On HarmonyOS the reported OS version replaces Build.VERSION.RELEASE; if it is empty,
        // "osv" is omitted.
        if (DeviceUtils.isHarmonyOS()) {
            String harmonyOSVersion = DeviceUtils.getHarmonyOSVersion();
            version = harmonyOSVersion;
        }
        if (!TextUtils.isEmpty(version)) {
            data.put("osv", version);
        }

        return data;
    }


    /**
     * Maps the detector's angle to a code: 0 or 180 gives 1, and 90 or 270 gives 2. It gives 0
     * when there is no detector, the detector is not listening, or the angle is anything else,
     * such as 45.
     */
    public static int getOrientation() {
        int result = 0;
        if (AnalyseManager.getInstance().getOrientationDetector() != null) {
            OrientationTracker detector = AnalyseManager.getInstance().getOrientationDetector();
            if (detector.listening) {
                switch (detector.orientation) {
                    case 0:
                    case 180:
                        result = 1;
                        break;
                    case 90:
                    case 270:
                        result = 2;
                        break;
                }
            }
        }
        return result;
    }


    /**
     * The opt getters turn missing keys into 0 or "". A missing "sesc" leaves idle and quiet at 0,
     * and a missing "evc" leaves Mn and Ci at whatever InitConfig holds by default. Null is
     * returned only when something throws, for example when resp is not a JSON object. The raw
     * text is kept so onInitSuccess can persist it.
     */
    public static InitConfig initFormat(String resp) {
        InitConfig initConfig;
        try {
            JSONObject initResp = new JSONObject(resp);
            int debug = initResp.optInt("d");
            String ssid = initResp.optString("ssid");
            long autoTrackEvents = initResp.optLong("atk");
            JSONObject sessionConfig = initResp.optJSONObject("sesc");
            int idleSec = 0;
            int quietSec = 0;
            if (sessionConfig != null) {
                idleSec = sessionConfig.optInt("idle");
                quietSec = sessionConfig.optInt("quiet");
            }
            int atkf = initResp.optInt("atkf");

            initConfig = new InitConfig();
            JSONObject evc = initResp.optJSONObject("evc");
            if (evc != null) {
                int fn = evc.optInt("mn");
                int ci = evc.optInt("ci");
                initConfig.setMn(fn);
                initConfig.setCi(ci);
            }

            initConfig.setOriginalString(resp);
            initConfig.setDebug(debug);
            initConfig.setSSID(ssid);
            initConfig.setAutoTrackEvents(autoTrackEvents);
            initConfig.setQuiet(quietSec);
            initConfig.setIdle(idleSec);
            initConfig.setAtkf(atkf);
            initConfig.setIamConfig(initResp.optJSONObject("iam"));


            return initConfig;
        } catch (Throwable error) {
            ErrorLogger.appendAndLog(new StringBuilder(), TAG, "initFormat error: ", error);
        }
        return null;
    }


    /**
     * No-op without a callback. Otherwise the callback must be a DefaultInitCallback, because the
     * cast is what gives access to its InitManager. The error is stored and tracked before the
     * state is set to 4.
     */
    private static void onInitFailed(InitManager.InitCallback callback, InitResult initResult) {
        if (callback == null) return;
        DefaultInitCallback initCallback = (DefaultInitCallback) callback;
        SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK init failed: " + initResult);

        InitManager manager = initCallback.initManager;
        manager.initError = initResult;
        InitManager.trackInitResult(manager, initResult);
        initCallback.initManager.initState = 4;
    }

    /**
     * The state is set to 3 and the raw config is saved under "em_init_config" before the side
     * effects run. An exception in applyConfig is only logged, so init still counts as successful.
     */
    private static void onInitSuccess(InitConfig initConfig, InitManager.InitCallback callback) {
        if (callback == null) return;
        DefaultInitCallback initCallback = (DefaultInitCallback) callback;
        InitManager manager = initCallback.initManager;

        SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK init success.");
        initConfig.setCacheType(InitConfig.CacheType.REMOTE);
        manager.initConfig = initConfig;


        manager.initError = null;
        manager.initState = 3;
        SPUtils.putString("em_init_config", initConfig.getOriginalString());

        AnalyseManager.getInstance().updateId(initConfig.getSSID());

        //in app 通知
        InAppTriggerHelper.onInitSuccess();
        InitManager.trackInitResult(initCallback.initManager, null);

        try {
            initCallback.initManager.applyConfig(initConfig);
        } catch (Throwable e) {
            DevLogKt.logW(InitManager.LOG_PREFIX + "after init success, error: " +
                    e.getMessage());
            e.printStackTrace();
        }
    }


    private RequestBuilder() {
    }

    /**
     * 统一返回请求头
     *
     * @return 请求头参数
     */

    public static Map<String, String> getHeaders() {
        // Both senders gzip their bodies, which is why Content-Encoding is fixed to gzip here.
        Map<String, String> headers = new HashMap<>();
        headers.put("Content-Type", "application/json");
        headers.put("Content-Encoding", "gzip");
        return headers;
    }

    /**
     * The reply may or may not be gzipped, so its magic bytes are checked before decoding. A
     * missing ssid comes back from optString as "" and is still passed to updateId.
     */
    private static void handleEventResponse(HttpResponse response) {
        if (response == null) return;
        try {
            byte[] bytes = response.getResponse();
            if (bytes == null || (bytes.length) == 0) {
                SLogKt.sLogW(TAG + "track event response body: " + response.getMsg());
                return;
            }
            String json = ((Gzip.isGzip(bytes)) ?
                    new String(Gzip.unGzip(bytes)) : new String(bytes));
            SLogKt.sLogD(TAG + "track event response body: " + json);
            JSONObject respData = new JSONObject(json);
            String ssid = respData.optString("ssid");

            AnalyseManager.getInstance().updateId(ssid);

        } catch (Throwable e) {
            e.printStackTrace();
        }
    }


    /**
     * SDK 初始化网络请求
     *
     */
    public static void init(String sdkKey, InitManager.InitCallback callback) {
        // Each failure maps to an InitResult code. A null response gives 1004. A null body gives
        // the HTTP code with the response message. Empty decoded text or unparseable text gives
        // the HTTP code. Any exception gives 1004. Only a parsed config reaches onInitSuccess.
        try {
            String url = SDKConfiguration.getInitUrl();

            JSONObject data = buildBaseRequestFields();
            // The key passed in replaces the "appk" taken from SDKConfiguration in the base
            // fields.
            data.put("appk", sdkKey);
            String cdid = SDKConfiguration.getUserId();
            if (!TextUtils.isEmpty(cdid)) {
                data.put("cdid", cdid);
            }

            String body = data.toString();
            Map<String, String> headers = RequestBuilder.getHeaders();
            byte[] gzip = Gzip.inGzip(body.getBytes(StandardCharsets.UTF_8));
            HttpResponse response = BaseRequest.postWithException(url, headers, gzip);

            if (response == null) {
                RequestBuilder.onInitFailed(callback,
                        new InitResult(1004, "SDK init failed: response is empty"));
                return;
            }
            int code = response.getCode();
            byte[] data1 = response.getResponse();
            if (data1 == null) {
                String msg = response.getMsg();
                if (TextUtils.isEmpty(msg)) {
                    msg = "SDK init failed: response is empty";
                }
                RequestBuilder.onInitFailed(callback,
                        new InitResult(code, msg));
                return;
            }

            String resp;
            // new String uses the platform default charset, which is UTF-8 on Android.
            if (Gzip.isGzip(response.getResponse())) {
                byte[] bytes = Gzip.unGzip(response.getResponse());
                resp = new String(bytes);
            } else {
                resp = new String(response.getResponse());
            }

            if (TextUtils.isEmpty(resp)) {
                resp = "SDK init failed: http response data failed, " + resp + ", " + code;
                RequestBuilder.onInitFailed(callback,
                        new InitResult(code, resp));
                return;
            }

            InitConfig initConfig = RequestBuilder.initFormat(resp);
            if (initConfig == null) {
                resp = "SDK init failed: parse data failed, " + resp;

                RequestBuilder.onInitFailed(callback,
                        new InitResult(code, resp));
                return;
            }

            //正常处理 Config

            RequestBuilder.onInitSuccess(initConfig, callback);
        } catch (Throwable throwable) {
            //初始化失败，已经配置 onInitFailed 日志输出、状态回调,
            String message = "SDK init failed: catch exception, " + throwable.getMessage();
            RequestBuilder.onInitFailed(callback,
                    new InitResult(1004, message));
        }
    }


    /**
     * 发送事件信息到 server
     *
     * @param body 数据内容
     */
    public static boolean track(final JSONObject body) {
        // Returns true whenever a response object came back, whatever its status. A 500 returns
        // true and its body is parsed, while a status below 200 returns true without parsing. It
        // returns false for a null or empty body, a null response, or any exception.
        boolean sent = false;
        if (body != null && body.length() != 0) {
            try {
                Map<String, String> headers = getHeaders();
                byte[] gzip = Gzip.inGzip(body.toString().getBytes(StandardCharsets.UTF_8));
                String eventUrl = SDKConfiguration.getEventUrl();
                HttpResponse response = BaseRequest.postWithException(eventUrl, headers, gzip);

                if (response == null) {
                    SLogKt.sLogI(TAG + "track event error: response is empty");
                    return false;
                }
                int responseCode = response.getCode();
                SLogKt.sLogD(TAG + "track event response code: " + responseCode);
                if (responseCode >= 200) {
                    handleEventResponse(response);
                }
                sent = true;
            } catch (Throwable e) {
                SLogKt.sLogW(TAG + "track event error, Exception occurred while sending message to Server: " + e.getMessage());
            }
        } else {
            SLogKt.sLogI(TAG + "track event failed: body is empty");
        }
        return sent;
    }
}
