/*
 * Acts as the single entry point of the analytics SDK. It starts the SDK from an app key, applying
 * any locally cached init config first, and defers the real init when no Activity is available.
 * Every event goes through trackInternal into EventTracker's asynchronous save. User-property
 * operations go through one EventReporter. Super properties are stored as one JSON string in
 * SPUtils and are rewritten on a background pool. Whether an auto-tracked event is sent depends on
 * mAutoTrackPriority and mHasEnabled together: they pick either the server InitConfig or the list
 * and bitmask supplied by the app.
 */
package ai.solsavia.analyse.core;

import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.IgnoreTrackAppClick;
import ai.solsavia.analyse.IgnoreTrackAppViewScreen;
import ai.solsavia.analyse.IgnoreTrackAppViewScreenAndAppClick;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.analyse.util.SingleThreadUtils;
import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.OnIdChangeListener;
import ai.solsavia.common.log.DevLogKt;
import ai.solsavia.common.log.SLogKt;
import ai.solsavia.common.utils.AppUtils;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.DeviceUtils;
import ai.solsavia.common.utils.ExecutorUtils;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.sdk.code.R;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Keep;

import inapp.ViewClickTracker;
import inapp.PageTracker;
import inapp.PageInfoBuilder;
import inapp.ErrorLogger;
import inapp.ActivityResolver;
import inapp.ClickPropertiesInjector;
import inapp.FragmentRegistry;
import inapp.JsonUtils;
import inapp.EventTimer;
import inapp.PropertySanitizer;
import inapp.PageLifecycleTracker;
import inapp.ConversionSync;
import inapp.TimeUtils;
import inapp.DeferredInitCallback;
import inapp.ViewPathUtils;
import inapp.CrashTracker;
import inapp.AppStartExitTracker;
import inapp.ReservedEventNames;
import inapp.OrientationTracker;
import inapp.EventTracker;
import inapp.AppInstallTracker;
import inapp.SessionTracker;
import inapp.FragmentTrackRegistrar;
import inapp.EventReporter;
import inapp.TrackedViewInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;

/**
 * Holds SDK-wide mutable state in one instance. The constructor is private and only InstanceHolder
 * creates it, so the lifecycle registrations in the constructor happen once, on the first
 * getInstance call.
 */
@Keep
public class AnalyseManager {
    /**
     * Set only by enableInitAutoTrack. autoTrack and isAutoTrackEventType read it together with
     * mHasEnabled, and the server config is used when this is SERVER or when enableAutoTrack was
     * never called.
     */
    public enum AutoTrackPriority {//服务端优先，还是主动配置优先
        NORMAL,//主动配置优先
        SERVER,//服务端优先
    }

    private static final String TAG = "AnalyseManager" + ": ";

    /**
     * Stays null until enableAutoTrack receives a non-null list, and each such call replaces its
     * whole content. It is consulted only on the NORMAL path of isAutoTrackEventType.
     */
    private List<EmAnalytics.AutoTrackEventType> mAutoTrackEventTypeList;
    /**
     * Holds hash codes rather than Class objects. Both isAutoTrackAppClickIgnored and
     * isAutoTrackAppViewScreenIgnored read it, so listing a screen here suppresses both page-view
     * and click collection for it.
     */
    private List<Integer> mAutoTrackIgnoredCls;//忽略自动采集的界面类的 hashCode


    /**
     * Stays null until the first ignoreViewTypes call with entries. getIgnoredViewTypeList hands
     * out this same list object, or null.
     */
    private List<Class<?>> mIgnoredViewTypeList;//点击采集时忽略的 View 类型


    /**
     * Created lazily when orientation tracking is enabled and reset to null when it is disabled,
     * so the next enable builds a fresh tracker.
     */
    private OrientationTracker mOrientationDetector;//屏幕方向变化监听器
    private boolean mLogEnabled = false;
    /**
     * Becomes true on the first enableAutoTrack call, even one with a null list, and nothing in
     * this class resets it.
     */
    private boolean mHasEnabled = false; // 是否主动调用过（enableAutoTrack方法）
    private AutoTrackPriority mAutoTrackPriority = AutoTrackPriority.NORMAL;//自动采集事件优先级，默认主动采集的优先级高


    /**
     * A copy-on-write list lets updateId iterate while other threads add or remove listeners,
     * without a ConcurrentModificationException.
     */
    private final List<OnIdChangeListener> mOnIdChangeListeners = new CopyOnWriteArrayList<>();//唯一ID 的监听器

    /**
     * Keyed by event name. timeEvent inserts or replaces the entry, and obtainEventDur removes it,
     * so each timing can be read only once.
     */
    private final Map<String, EventTimer> mTrackTimer = new ConcurrentHashMap<>();//为事件名设置对应的 EventTimer，用于控制追踪事件的时长
    /**
     * Every user* method and userOperation send their events through this one reporter.
     */
    private final EventReporter mUserOperationHandler = new EventReporter();//用户属性的信息

    private TrackEventListener mTrackEventListener;

    /**
     * Registers the app start/exit listener, the page lifecycle tracker and the fragment callbacks
     * before any init call, because the instance is built on first access.
     */
    private AnalyseManager() {
        AppStartExitTracker.getInstance().registerListener();
        PageLifecycleTracker.getInstance().register();
        new FragmentTrackRegistrar().registerFragmentCallbacks();
    }

    /**
     * Uses the holder idiom: the JVM creates INSTANCE when this nested class is first initialized,
     * which gives lazy creation without explicit locking.
     */
    public static final class InstanceHolder {
        public static final AnalyseManager INSTANCE = new AnalyseManager();
    }


    public static AnalyseManager getInstance() {
        return InstanceHolder.INSTANCE;
    }


    /**
     * 从 AndroidManifest.xml 的 meta-data 中读取 AppKey 并初始化
     *
     * @param context 应用上下文
     */
    public void init(Context context) {
        String appKey = AppUtils.getMetaData(context, "ai.solsavia.sdk.APP_KEY");
        // With no key in the manifest, init(String) is never reached, so even the cached config is
        // not applied.
        if (TextUtils.isEmpty(appKey)) {
            SLogKt.sLogI("AppKey is empty in AndroidManifest.xml");
            return;
        }

        this.init(appKey);
    }


    /**
     * 初始化 SDK
     *
     * @param appKey 项目 Key
     */
    public void init(String appKey) {
        // Steps in order: apply the cached config, leave early if init is done or pending or the
        // key is empty, mark init pending, store the key, register the deferred callback, start a
        // session, register the crash tracker, then init now or flag it for later.
        InitManager initManager = InitManager.getInstance();
        DevLogKt.logD(InitManager.LOG_PREFIX + "SDK start init appKey: " + appKey);
        try {
            // 先应用本地缓存的初始化配置
            String cachedConfig = SPUtils.getString("em_init_config", "");
            if (!TextUtils.isEmpty(cachedConfig)) {
                // A config that does not parse yields null and is skipped. Any exception is
                // printed and swallowed, so init goes on without the cached config.
                InitConfig config = RequestBuilder.initFormat(cachedConfig);
                if (config != null) {
                    // Marks the config as coming from local cache before InitManager applies it.
                    config.setCacheType(InitConfig.CacheType.LOCAL);
                    initManager.applyConfig(config);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (initManager.isInit()) {
            SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK has already init");
            return;
        }
        // State 2 is the value assigned a few steps below. Seeing it here means an earlier call
        // has started init and not finished, so this call does nothing.
        if (2 == initManager.initState) {
            SLogKt.sLogD(InitManager.LOG_PREFIX + "SDK is init pending");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            SLogKt.sLogW(InitManager.LOG_PREFIX + "init failed: appKey is empty!");
            return;
        }
        // Set before any further work, so a second init call arriving during the steps below stops
        // at the pending check instead of starting over.
        initManager.initState = 2;
        SDKConfiguration.setSdkKey(appKey);
        // Registered on every call that gets this far, before the Activity check, so the callback
        // exists whether init runs right away or is deferred.
        LifecycleManager.addOnActivityLifecycleCallback(new DeferredInitCallback(initManager, appKey));
        SessionTracker sessionTracker = SessionTracker.SessionTrackerHolder.INSTANCE;
        // A session id is created only when none exists. The foreground start time is recorded
        // only if the app is in the foreground right now.
        if (TextUtils.isEmpty(sessionTracker.sessionId)) {
            sessionTracker.sessionId = UUID.randomUUID().toString();
            if (LifecycleManager.isAppForeground()) {
                sessionTracker.foregroundStartTime = SystemClock.elapsedRealtime();
            }
        }
        // Registered whatever the auto-track settings are. enableAutoTrack and enableInitAutoTrack
        // may call register again later.
        CrashTracker.InstanceHolder.instance.register();
        // With no current Activity, InitManager.init is not called here. Only initPending is
        // set.
        if (ContextUtils.getActivity() == null) {
            // 没有前台 Activity 时推迟初始化
            initManager.initPending = true;
            DevLogKt.logW(InitManager.LOG_PREFIX + " Init return: No resumed Activity");
            return;
        }
        // Reached only when an Activity is present, with the key already stored in
        // SDKConfiguration.
        InitManager.init(appKey, new DefaultInitCallback(initManager));
    }

    public void ignoreAutoTrackScreens(List<Class<?>> screens) {
        if (!isEnabled()) {
            return;
        }
        // A null or empty list leaves the ignore list untouched, and it may still be null.
        if (screens == null || screens.isEmpty()) {
            return;
        }
        if (mAutoTrackIgnoredCls == null) {
            mAutoTrackIgnoredCls = new CopyOnWriteArrayList<>();
        }
        // Add unique entries only
        for (Class<?> cls : screens) {
            // Null entries are skipped. Duplicates are found by comparing boxed hash codes, so
            // adding the same class twice stores one entry, and no method in this class ever
            // removes entries.
            if (cls != null && !mAutoTrackIgnoredCls.contains(cls.hashCode())) {
                mAutoTrackIgnoredCls.add(cls.hashCode());
            }
        }
    }

    public void ignoreViewTypes(List<Class<?>> viewTypes) {
        if (!isEnabled()) {
            return;
        }
        if (viewTypes == null || viewTypes.isEmpty()) {
            return;
        }
        if (mIgnoredViewTypeList == null) {
            mIgnoredViewTypeList = new CopyOnWriteArrayList<>();
        }
        // Add unique entries only
        for (Class<?> cls : viewTypes) {
            // Compared by Class equality, so each view type is stored at most once. The list only
            // grows.
            if (cls != null && !mIgnoredViewTypeList.contains(cls)) {
                mIgnoredViewTypeList.add(cls);
            }
        }
    }

    /**
     * 自动采集事件
     *
     * @param eventType   eventType
     * @param eventName   eventName
     * @param originProp properties
     */
    public void autoTrack(int priority, int eventType, String eventName, JSONObject originProp) {
        // Types of zero or below are rejected because a zero mask would pass the bitmask test
        // below for any priority.
        if (eventType <= 0) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: eventType is empty.");
            return;
        }
        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: eventName is empty.");
            return;
        }
        // Server优先或主动调用没有执行，先判断
        if (AutoTrackPriority.SERVER == mAutoTrackPriority || !mHasEnabled) {
            InitConfig initConfig = InitManager.getInstance().getInitConfig();
            if (initConfig == null) {
                return;
            }
            if (initConfig.isAutoTrack(eventType)) {
                trackInternal(eventName, originProp);
            } else {
                SLogKt.sLogW(TAG + "track event " + eventName + " failed: config not allowed.");
            }

        } else {
            // Here priority is treated as a bitmask of allowed types, and the event passes only if
            // every bit of eventType is set. Example: priority 6 (binary 110) with eventType 4
            // gives 6 & 4 = 4, so it is tracked; eventType 1 gives 0, which is not 1, so it is
            // dropped.
            if ((priority & eventType) == eventType) {
                trackInternal(eventName, originProp);
            } else {
                SLogKt.sLogW(TAG + "track event " + eventName + " failed: AutoTrack not enable.");
            }
        }
    }

    public void userOperation(String eventName, JSONObject userProp) {
        // Passes the name and properties through to the reporter with no validation here.
        mUserOperationHandler.sendEvent(eventName, userProp);
    }


    public void userUniqAppend(Map<String, List<Object>> properties) {
        mUserOperationHandler.trackProperties("#user_uniq_append", properties);
    }

    /**
     * 注册 ID 的监听器,当 ID 发生变化时及时的更新
     *
     * @param listener 监听器
     */
    public void addOnIdChangeListener(OnIdChangeListener listener) {
        // Duplicates are detected with equals, so registering the same listener twice notifies it
        // only once per change.
        if (listener != null && !mOnIdChangeListeners.contains(listener)) {
            mOnIdChangeListeners.add(listener);
        }
    }


    /**
     * 清除所有设置的公共事件属性。
     */
    public void clearSuperProperties() {
        // Stores an empty string rather than removing the key. getSuperProperties treats empty as
        // "none" and returns null.
        SPUtils.putString("key_super_properties", "");
    }


    /**
     * 采集事件
     *
     * @param event    事件名称
     * @param property 属性
     */
    public void trackInternal(String event, JSONObject property) {
        // Every tracking path in this class ends here, including the SDK's own "#"-prefixed
        // events. It does no validation, and the save runs asynchronously, so the event is not yet
        // stored when this returns.
        EventTracker.EventTrackerHolder.instance.saveEventAsync(event, property);
    }


    public void flush() {
        if (!isEnabled()) {
            return;
        }
        // Asks EventTracker to send what it has queued by posting an empty message.
        EventTracker.EventTrackerHolder.instance.postMessageAsync("");
    }


    /**
     * 返回SDK的版本号
     *
     * @return 当前 SDK 的版本号
     */
    public String getSDKVersion() {
        // A fixed string that is not read from any config.
        return "1.3.3";
    }


    public void logout() {
        try {
            // Clears the user id first. Then the stored login time, if it was set and the computed
            // duration is positive, adds a "#duration" property to the logout event.
            SDKConfiguration.setUserId("");
            // 上报登出事件，事件中保存登录时长
            long loginTime = SPUtils.getLong("key_login_time", 0L);
            JSONObject prop = null;
            // A login time of 0 means no login was recorded, or it was already reset. The logout
            // event is then sent with null properties.
            if (loginTime > 0) {
                Float duration = TimeUtils.elapsedSeconds(loginTime, System.currentTimeMillis());
                if (duration > 0) {
                    prop = new JSONObject();
                    prop.put("#duration", duration);
                }
            }

            trackInternal("#user_logout", prop);
            // Reset after tracking, so a second logout without a new login carries no duration.
            SPUtils.putLong("key_login_time", 0L);
            // Flushes at once so the logout event is not left waiting in the queue. Any exception
            // in this method is swallowed.
            flush();
        } catch (Throwable ignored) {
        }
    }


    public void setJsBridge(WebView webView) {
        if (webView == null) {
            SLogKt.sLogW(TAG + "SetJsBridge failed due to parameter webView is null");
            return;
        }
        // WebView settings and JavaScript interfaces must be changed on the UI thread, so the work
        // is posted there. It enables JavaScript and DOM storage, then exposes a new JsInterface
        // under the fixed bridge name.
        ExecutorUtils.runOnUiThread(
                () -> {
                    webView.getSettings().setJavaScriptEnabled(true);
                    webView.getSettings().setDomStorageEnabled(true);
                    webView.addJavascriptInterface(new JsInterface(), "EventTracker_JS_Bridge");
                }
        );
    }


    public void login(String userId) {
        // An empty id or the id already stored is ignored, so repeating login with the same id
        // sends no second "#user_login" event.
        if (TextUtils.isEmpty(userId)) {
            SLogKt.sLogW(TAG + "accountId is empty, return");
            return;
        }
        if (userId.equals(SDKConfiguration.getUserId())) {
            SLogKt.sLogW(TAG + "accountId is unchanged, return");
            return;
        }
        SDKConfiguration.setUserId(userId);
        // 记录登录成功时间
        SPUtils.putLong("key_login_time", System.currentTimeMillis());
        trackInternal("#user_login", null);//上报Event数据
    }

    /**
     * 启动定时器
     *
     * @param event 事件名称
     */
    public void timeEvent(String event) {
        if (!isEnabled()) {
            return;
        }
        if (TextUtils.isEmpty(event)) {
            SLogKt.sLogW("Check event name failed: event name is empty");
            return;
        }
        // Calling this again for the same name replaces the timer, so timing restarts from the new
        // EventTimer's startTime.
        mTrackTimer.put(event, new EventTimer());
    }

    /**
     * 配置要参与自动采集的事件类型，可同时配置多个事件类型
     *
     * @param eventType 事件类型{@link EmAnalytics.AutoTrackEventType}
     */
    public void enableAutoTrack(List<EmAnalytics.AutoTrackEventType> eventType) {
        // Set before the null check, so even enableAutoTrack(null) switches to local mode. With
        // the list still null, isAutoTrackEventType then returns false for every type.
        mHasEnabled = true;

        if (eventType == null) {
            return;
        }
        try {
            if (mAutoTrackEventTypeList == null) {
                mAutoTrackEventTypeList = new CopyOnWriteArrayList<>();
            }

            // Clears and refills the list, so the new selection fully replaces the previous one
            // rather than adding to it.
            mAutoTrackEventTypeList.clear();
            mAutoTrackEventTypeList.addAll(eventType);

            // Install tracking and crash registration happen right at this call, not later when
            // events occur.
            if (eventType.contains(EmAnalytics.AutoTrackEventType.TRACK_INSTALL)) {
                AppInstallTracker.InstanceHolder.INSTANCE.trackInstall();
            }
            if (eventType.contains(EmAnalytics.AutoTrackEventType.TRACK_CRASH)) {
                CrashTracker crashTracker = CrashTracker.InstanceHolder.instance;
                if (crashTracker != null) {
                    crashTracker.register();
                }
            }
        } catch (Throwable e) {
            SLogKt.sLogW(TAG + "enableAutoTrack failed: " + e);
        }
    }


    /**
     * @param flag 同步标志位（1、2，可组合）
     * @param data 转换数据
     */
    public void enableConversionDataSync(int flag, Object data) {
        // The two bits act on their own. Flag 3 syncs both channels 1 and 2, flag 2 only channel
        // 2, and flag 0 syncs nothing.
        if ((flag & 1) > 0)
            ConversionSync.syncConversionData(1, data);
        if ((flag & 2) > 0)
            ConversionSync.syncConversionData(2, data);
    }

    /**
     * 设置AutoTrack配置
     *
     * @param config config
     */
    public void enableInitAutoTrack(InitConfig config) {
        // A null config falls back to NORMAL, so enableAutoTrack settings decide if they were
        // given.
        if (config == null) {
            mAutoTrackPriority = AutoTrackPriority.NORMAL;//主动配置优先
            return;
        }

        mAutoTrackPriority = config.isAutoTrackByServer() ? AutoTrackPriority.SERVER : AutoTrackPriority.NORMAL;
        // Install tracking and crash registration can also be started by enableAutoTrack. Either
        // path may run them, and both may.
        if (config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_INSTALL)) {
            AppInstallTracker.InstanceHolder.INSTANCE.trackInstall();//首次安装的采集
        }
        if (config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_CRASH)) {
            CrashTracker crashTracker = CrashTracker.InstanceHolder.instance;
            if (crashTracker != null) {
                crashTracker.register();
            }
        }
    }

    /**
     * @param flag 同步标志位（1、2，可组合）
     * @param data 转化第三方数据
     */
    public void enableThirdPartyDataSync(int flag, Map<String, Object> data) {
        DevLogKt.logD(ConversionSync.logTag + "enableThirdPartyDataSync:" + flag + "\ndata: " + data);
        // Copies into a new map and drops entries with null or empty keys, so the puts below do
        // not touch the caller's map. If copying throws, data still points to the caller's map.
        if (data == null) {
            data = new HashMap<>();
        } else {
            Map<String, Object> extra = new HashMap<>();
            try {
                for (Map.Entry<String, Object> m : data.entrySet()) {
                    if (m == null) continue;
                    String key = m.getKey();
                    Object value = m.getValue();
                    if (!TextUtils.isEmpty(key)) {
                        extra.put(key, value);
                    }
                }
                data = extra;
            } catch (Throwable ignored) {
            }
        }


        // These four entries are written after the copy, so they overwrite any caller entries with
        // the same keys. For example, a caller value under "ssid" is replaced by the stored SSID,
        // or by "" if none is stored.
        data.put("appKey", SDKConfiguration.getSdkKey());
        data.put("ssid", AnalyseManager.getInstance().getSSID());
        data.put("emCdid", SDKConfiguration.getUserId());
        data.put("emUid", DeviceUtils.getUUID());

        if ((flag & 1) > 0)
            ConversionSync.syncConversionMap(1, data);
        if ((flag & 2) > 0)
            ConversionSync.syncConversionMap(2, data);
    }

    /**
     * 是否支持对屏幕方向变化进行监听
     *
     * @param enable true 监听，否则为不监听
     */
    public void enableTrackScreenOrientation(boolean enable) {
        try {
            Application app = ContextUtils.getApplication();
            if (enable) {
                // Enabling again reuses the existing tracker and only re-enables it. The listening
                // flag mirrors the enable and disable calls.
                if (mOrientationDetector == null) {
                    mOrientationDetector = new OrientationTracker(app, 3);
                }
                mOrientationDetector.enable();
                mOrientationDetector.listening = true;
            } else if (mOrientationDetector != null) {
                mOrientationDetector.disable();
                mOrientationDetector.listening = false;
                mOrientationDetector = null;
            }
        } catch (Throwable e) {
            SLogKt.sLogW(TAG + "enableTrackScreenOrientation error: " + e.getMessage());
        }
    }



    /**
     * 获取用户的事件属性
     *
     * @return 用户的事件属性
     */
    public JSONObject getSuperProperties() {
        // Returns null when nothing is stored or the stored string does not parse. Each call
        // parses a new object, so changing it has no effect until it is written back.
        JSONObject properties = null;
        try {
            String superPropertiesString = SPUtils.getString("key_super_properties", "");
            if (!TextUtils.isEmpty(superPropertiesString)) {
                properties = new JSONObject(superPropertiesString);
            }
        } catch (Throwable ignored) {
            //ignored
        }
        return properties;
    }

    public long obtainEventDur(String event) {
        // Returns 0 for a name that was never timed or was already read. Otherwise it returns the
        // elapsedRealtime difference from the timer's startTime and removes the timer.
        long duration = 0;
        EventTimer eventTimer = mTrackTimer.remove(event);
        if (eventTimer != null) {
            duration = SystemClock.elapsedRealtime() - eventTimer.startTime;
        }
        return duration;
    }

    public List<Class<?>> getIgnoredViewTypeList() {
        return mIgnoredViewTypeList;
    }

    public boolean isLogEnabled() {
        return mLogEnabled;
    }

    /**
     * Returns a constant true, so every isEnabled guard in this class passes.
     */
    public boolean isEnabled() {
        return true;
    }

    public OrientationTracker getOrientationDetector() {
        return mOrientationDetector;
    }

    /**
     * Ignored if the class's hash code was listed through ignoreAutoTrackScreens, or if the class
     * carries the combined annotation or the click-only annotation. A null class is never ignored.
     */
    public boolean isAutoTrackAppClickIgnored(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        if (mAutoTrackIgnoredCls != null && mAutoTrackIgnoredCls.contains(cls.hashCode())) {
            return true;
        }
        if (cls.getAnnotation(IgnoreTrackAppViewScreenAndAppClick.class) != null) {
            return true;
        }
        return cls.getAnnotation(IgnoreTrackAppClick.class) != null;
    }

    /**
     * Uses the same explicit list as the click check, plus the combined annotation or the
     * screen-only annotation.
     */
    public boolean isAutoTrackAppViewScreenIgnored(Class<?> cls) {
        if (cls == null) {
            return false;
        }
        if (mAutoTrackIgnoredCls != null && mAutoTrackIgnoredCls.contains(cls.hashCode())) {
            return true;
        }

        if (cls.getAnnotation(IgnoreTrackAppViewScreenAndAppClick.class) != null) {
            return true;
        }
        return cls.getAnnotation(IgnoreTrackAppViewScreen.class) != null;
    }

    /**
     * 校验自动采集事件类型是否开启
     *
     * @param eventType 事件类型
     * @return 事件类型是否开启
     */
    public boolean isAutoTrackEventType(EmAnalytics.AutoTrackEventType eventType) {
        // Under server priority, or when enableAutoTrack was never called, EventTracker decides.
        // Otherwise the result is true only if the type is in the local list. For example, after
        // enableAutoTrack with only TRACK_CRASH under NORMAL priority, TRACK_INSTALL returns false
        // and is logged.
        if (eventType == null) {
            SLogKt.sLogD(TAG + "AutoTrackEventType ignored: eventType is empty, return");
            return false;
        }
        boolean isIgnored = false;
        // Server 优先及没有调用主动采集功能
        if (AutoTrackPriority.SERVER == mAutoTrackPriority || !mHasEnabled) {
            return EventTracker.isAutoTrackEnabled(eventType);
        } else if (null != mAutoTrackEventTypeList) {
            isIgnored = mAutoTrackEventTypeList.contains(eventType);
            if (!isIgnored) {
                SLogKt.sLogD(TAG + "AutoTrackEventType ignored: " + eventType.name());
            }
        }
        return isIgnored;
    }


    /**
     * 获取 SSID
     *
     * @return SSID
     */
    public String getSSID() {
        // Returns "" when no id has been stored yet.
        return SPUtils.getString("ssid", "");
    }


    /**
     * 更新ID，更新后获取的ID将会以最新的值返回
     *
     * @param userId 新的 ID
     */
    public void updateId(String userId) {
        // The server repeats the id in every reply; only a new id is stored and announced, since
        // a listener (push) answers each change with a request that brings the id back again.
        if (TextUtils.isEmpty(userId) || userId.equals(getSSID())) {
            return;
        }

        // Written before the listeners are notified, so a listener that calls getSSID already sees
        // the new value.
        SPUtils.putString("ssid", userId);

        if (!mOnIdChangeListeners.isEmpty()) {
            for (OnIdChangeListener listener : mOnIdChangeListeners) {
                listener.onIdChange(userId);
            }
        }
    }


    public void setTrackEventListener(TrackEventListener listener) {
        // Replaces any previous listener, and null clears it.
        this.mTrackEventListener = listener;
    }

    public TrackEventListener getTrackEventListener() {
        return mTrackEventListener;
    }


    public void signup(String signUpId) {
        try {
            JSONObject propertyInfo = new JSONObject();
            // Any exception while building or tracking is swallowed, so signup never throws to the
            // caller.
            propertyInfo.put("#signup_type", signUpId);//注册类型
            trackInternal("#user_signup", propertyInfo);
        } catch (Throwable e) {
            //ignore
        }
    }

    /**
     * 重新构建SuperProperties属性
     *
     * @param superProperties 用户设置事件属性
     */
    public void setSuperProperties(final JSONObject superProperties) {
        // Null or empty input is ignored. Unlike track, a failed sanitizer check stops the call
        // here.
        if (superProperties == null) {
            return;
        }
        if (superProperties.length() == 0) {
            return;
        }
        if (!PropertySanitizer.sanitizeProperties(superProperties, "#", null)) {
            SLogKt.sLogW(TAG + "setSuperProperties failed, The properties contains invalid key or value: " + superProperties);
            return;
        }
        // The read, merge and write run on the pool from SingleThreadUtils, which
        // unsetSuperProperty also uses. origin is what gets saved, so the new values must end up
        // in it.
        SingleThreadUtils.getSinglePool().execute(
                () -> {
                    try {
                        JSONObject origin = getSuperProperties();
                        if (null == origin) {
                            origin = new JSONObject();
                        }
                        JsonUtils.merge(superProperties, origin);
                        SPUtils.putString("key_super_properties", origin.toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * 可以删除用户的某一个事件属性
     *
     * @param superPropertyName 用户设置事件属性名
     */
    public void unsetSuperProperty(final String... superPropertyName) {
        if (superPropertyName == null || superPropertyName.length == 0) {
            return;
        }
        SingleThreadUtils.getSinglePool().execute(
                () -> {
                    try {
                        JSONObject origin = getSuperProperties();
                        // When nothing is stored, the method returns without writing, so removing
                        // keys never creates an empty stored object.
                        if (null == origin || origin.length() == 0) {
                            return;
                        }
                        for (String k : superPropertyName) {
                            origin.remove(k);
                        }
                        SPUtils.putString("key_super_properties", origin.toString());
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
        );
    }

    /**
     * 移除 ID 的监听器
     *
     * @param listener 监听器
     */
    public void removeOnIdChangeListener(OnIdChangeListener listener) {
        if (listener != null) {
            mOnIdChangeListeners.remove(listener);
        }
    }

    /**
     * 采集事件
     *
     * @param eventName  事件名称
     * @param properties 事件属性
     */
    public void track(String eventName, JSONObject properties) {
        if (!isEnabled()) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: SDK disabled");
            return;
        }

        if (TextUtils.isEmpty(eventName)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: event name is empty");
            return;
        }
        // Names starting with "#" are reserved for the SDK's own events, such as "#user_login",
        // and are refused here.
        if (eventName.startsWith("#")) {
            SLogKt.sLogW(TAG + "Check event name failed: event name starts with '#' is not allowed: " + eventName);
            return;
        }
        // A failed sanitizer check is only logged, and the event is still tracked.
        if (properties != null && !PropertySanitizer.sanitizeProperties(properties, "#", null)) {
            SLogKt.sLogW(TAG + "track event " + eventName + " failed: properties is not allowed.");
        }
        trackInternal(eventName, properties);
    }

    public void trackIAP(double amount, String identifier, JSONObject properties) {
        try {
            if (properties != null && !PropertySanitizer.sanitizeProperties(properties, "#", null)) {
                SLogKt.sLogW(TAG + "trackIAP properties failed: properties is not allowed.");
            }
            if (properties == null)
                properties = new JSONObject();
            // The reserved keys are added after sanitizing, so they are not rejected. A
            // caller-supplied object is changed in place. JSONObject.put throws for a NaN or
            // infinite amount, and the catch below then drops the event silently.
            properties.put("#em_revenue", amount);//交易金额
            properties.put("#currency", identifier);
            trackInternal("#iap", properties);
        } catch (Throwable ignored) {

        }
    }

    /**
     * 采集广告收入信息
     *
     * @param emAdRevenue adRevenue that impression-level ad revenue data
     */
    public void trackAdRevenue(EmAdRevenue emAdRevenue) {
        // Null is ignored. Otherwise the object tracks itself.
        if (emAdRevenue != null) {
            emAdRevenue.track();
        }
    }


    /**
     * 采集用户信息
     *
     * @param emUser 上报用户信息
     */
    public void trackUser(EmUser emUser) {
        if (emUser != null) {
            emUser.track();
        }
    }

    /**
     * 设置用户属性
     *
     * @param properties 用户属性
     */
    public void userSet(JSONObject properties) {
        // The properties are sent only if non-empty once the sanitizer has run. A failed check is
        // only logged.
        if (!PropertySanitizer.sanitizeProperties(properties, "#", null)) {
            SLogKt.sLogW(EventReporter.TAG + "The properties contains invalid key or value: " + properties);
        }
        if (properties != null && properties.length() != 0) {
            mUserOperationHandler.sendEvent("#user_set", properties);
        } else {
            SLogKt.sLogW(EventReporter.TAG + "userSet return, The property is empty");
        }
    }

    /**
     * 设置用户属性（#user_set_once）
     *
     * @param properties 目标属性
     */
    public void userSetOnce(JSONObject properties) {
        // Unlike the other sanitizer calls, this passes ReservedEventNames.utmKeys as the third
        // argument instead of null.
        if (!PropertySanitizer.sanitizeProperties(properties, "#", ReservedEventNames.utmKeys)) {
            SLogKt.sLogW(EventReporter.TAG + "The properties contains invalid key or value: " + properties);
        }
        if (properties != null && properties.length() != 0) {
            mUserOperationHandler.sendEvent("#user_set_once", properties);
        } else {
            SLogKt.sLogW(EventReporter.TAG + "userSetOnce return, The property is empty");
        }
    }


    /**
     * 删除用户属性
     *
     * @param properties 目标属性
     */
    public void userUnset(String... properties) {
        // Each non-empty name maps to a placeholder value of 0, and empty or null names are
        // skipped. Example: ("a", "", null) becomes {"a":0}. Nothing is sent if no name is left.
        if (getInstance().isEnabled() && properties != null) {
            JSONObject unsetProperties = new JSONObject();
            for (String property : properties) {
                try {
                    if (!TextUtils.isEmpty(property)) {
                        unsetProperties.put(property, 0);
                    }
                } catch (Throwable ignored) {
                }
            }
            if (!PropertySanitizer.sanitizeProperties(unsetProperties, "#", null)) {
                SLogKt.sLogW(EventReporter.TAG + "The properties contains invalid key or value: " + unsetProperties);
            }
            if (unsetProperties.length() > 0) {
                mUserOperationHandler.sendEvent("#user_unset", unsetProperties);
            }
        }
    }

    /**
     * 删除所有用户属性
     */
    public void userDelete() {
        // Sent with null properties. This method does no isEnabled check.
        mUserOperationHandler.sendEvent("#user_del", null);
    }

    /**
     * 用户属性增加
     *
     * @param property 目标属性
     */
    public void userAdd(Map<String, ? extends Number> property) {
        // A null map returns silently, while an empty map is logged. The JSONObject constructor
        // copies the entries, so sanitizing does not change the caller's map.
        if (property == null) {
            return;
        }
        if (property.isEmpty()) {
            SLogKt.sLogW(EventReporter.TAG + "userAdd return, The property is empty");
        } else {
            JSONObject addProperties = new JSONObject(property);
            if (!PropertySanitizer.sanitizeProperties(addProperties, "#", null)) {
                SLogKt.sLogW(EventReporter.TAG + "The properties contains invalid key or value: " + addProperties);
            }
            if (addProperties.length() != 0) {
                mUserOperationHandler.sendEvent("#user_add", addProperties);
            }
        }
    }

    /**
     * 用户属性列表新增
     *
     * @param property 目标
     */
    public void userAppend(Map<String, List<Object>> property) {
        // Passed to the reporter with no null check here, unlike userAdd.
        mUserOperationHandler.trackProperties("#user_append", property);
    }

    /**
     * 打开SDK的日志
     *
     * @param enabledJLog 是否打开日志 开发过程可以进行打开，默认关闭
     */
    public void setLogEnable(final boolean enabledJLog) {
        // Updates both the local flag read by isLogEnabled and the debug setting in
        // SDKConfiguration.
        mLogEnabled = enabledJLog;
        SDKConfiguration.setDebug(enabledJLog);
    }

    /**
     * 标记该 View 为忽略采集
     *
     * @param view 目标 View
     */
    public void ignoreView(View view) {
        if (!isEnabled()) {
            return;
        }
        if (view != null) {
            int ignoredTagId = R.id.em_analytics_tag_view_ignored;
            // Takes the ViewPathUtils class monitor, so the tag write is serialized with any other
            // code that locks on that class.
            synchronized (ViewPathUtils.class) {
                view.setTag(ignoredTagId, "1");
            }
        }
    }

    /**
     * 是否已上报 App 启动事件
     *
     * @return 已上报返回 true
     */
    public boolean hasReportAppStart() {
        // Reads the flag kept by the app start/exit tracker that the constructor registered.
        return AppStartExitTracker.getInstance().appStarted;
    }

    public void trackViewClick(View view) {
        try {
            Context context;
            TrackedViewInfo viewInfo;
            // The Activity is resolved from the view's context and the view, and the fragment from
            // the view and that Activity. A null view or context leaves viewInfo null, and nothing
            // more happens.
            if (view != null && (context = view.getContext()) != null) {
                Activity activity = ActivityResolver.resolveActivity(context, view);
                Object fragment = FragmentRegistry.findFragment(view, activity);
                viewInfo = new TrackedViewInfo(activity, fragment, view);
            } else {
                viewInfo = null;
            }
            if (viewInfo != null) {
                // Passes the view's current pressed state. View-path properties are added only
                // when the injector returns a non-null object.
                JSONObject properties = ClickPropertiesInjector.injectClickInfo(viewInfo, new JSONObject(), view.isPressed());
                if (properties != null) {
                    ViewClickTracker.addViewPathProperties(properties, view);
                }
            }
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), ViewClickTracker.LOG_PREFIX, "trackViewOnClick error: ", e);
        }
    }

    public void trackPageView(Object fragment) {
        try {
            if (!getInstance().isEnabled()) {
                SLogKt.sLogW(PageTracker.LOG_PREFIX + "EM SDK not enable, trackViewScreen return");
                return;
            }
            // Records the fragment start through PageTracker before building page info and the
            // page-view event. trackPageLeave later uses that stored start info to compute the
            // stay duration.
            if (FragmentRegistry.isValidFragment(fragment)) {
                PageTracker.trackFragmentStart(fragment);
                JSONObject properties = PageInfoBuilder.getFragmentPageInfo(null, fragment);
                PageTracker.trackPageView(fragment, PageInfoBuilder.getPageUrl(fragment), properties);
                return;
            }
            SLogKt.sLogW(PageTracker.LOG_PREFIX + "Not valid Fragment, trackViewScreen return, " + fragment);
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), PageTracker.LOG_PREFIX, "trackFragmentViewScreen fragment failed: ", e);
        }
    }

    public void trackPageLeave(Object fragment) {
        try {
            if (!getInstance().isEnabled()) {
                SLogKt.sLogW(PageTracker.LOG_PREFIX + "EM SDK not enable, trackViewScreen return");
                return;
            }
            if (FragmentRegistry.isValidFragment(fragment)) {
                // Removing the entry, keyed by the fragment's hash code, makes a second leave for
                // the same fragment find nothing. properties is then null and is passed on as is.
                JSONObject properties = (JSONObject) PageTracker.fragmentStartInfos.remove(fragment.hashCode());
                if (properties != null) {
                    // 计算页面停留时长
                    long startTime = properties.optLong("key_page_start_time");
                    // The internal start-time key is stripped, so it is not sent with the leave
                    // event. Only a positive duration in seconds is added as "#duration".
                    properties.remove("key_page_start_time");
                    Float duration = TimeUtils.elapsedSeconds(startTime, SystemClock.elapsedRealtime());
                    if (duration > 0) {
                        properties.put("#duration", duration);
                    }
                }
                PageTracker.trackPageLeaveEvent(fragment, properties);
                return;
            }
            SLogKt.sLogW(PageTracker.LOG_PREFIX + "Not valid Fragment, trackViewScreen return, " + fragment);
        } catch (Throwable e) {
            ErrorLogger.appendAndLog(new StringBuilder(), PageTracker.LOG_PREFIX, "trackPageLeaveEvent failed: ", e);
        }
    }

    public void trackRevenue(String eventName, double amount, String currency, JSONObject properties) {
        try {
            // Works like trackIAP but with a caller-chosen event name. Empty names and names with
            // the reserved "#" prefix are refused.
            if (TextUtils.isEmpty(eventName)) {
                SLogKt.sLogW(TAG + "track revenue event " + eventName + " failed: event name is empty");
                return;
            }
            if (eventName.startsWith("#")) {
                SLogKt.sLogW(TAG + "Check event name failed: event name starts with '#' is not allowed: " + eventName);
                return;
            }
            if (properties != null && !PropertySanitizer.sanitizeProperties(properties, "#", null)) {
                SLogKt.sLogW(TAG + "trackIAP properties failed: properties is not allowed.");
            }
            if (properties == null) {
                properties = new JSONObject();
            }
            // Added after sanitizing, like in trackIAP. A non-finite amount makes put throw, and
            // the catch drops the event without a log.
            properties.put("#em_revenue", amount);
            properties.put("#currency", currency);
            trackInternal(eventName, properties);
        } catch (Throwable ignored) {
        }
    }

}
