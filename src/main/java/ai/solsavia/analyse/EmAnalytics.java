package ai.solsavia.analyse;

import ai.solsavia.analyse.core.AnalyseManager;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 该类提供了一系列方法来进行数据采集和分析前的各种设置工作。
 * 主要功能包括设置静态公共属性、打开事件自动采集功能、开启 Debug 模式等。
 */
@Keep
public class EmAnalytics {
    /**
     * 忽略指定的 view
     *
     * @param view 被忽略的 view
     */
    public static void ignoreView(View view) {
        // Like every method here, this only forwards to the AnalyseManager singleton. Checks and
        // storage happen there.
        AnalyseManager.getInstance().ignoreView(view);
    }

    /**
     * 设置profile
     *
     * @param profile 用户属性
     */
    public static void userSet(JSONObject profile) {
        AnalyseManager.getInstance().userSet(profile);
    }

    /**
     * 设置 profile 如果之前不存在，
     *
     * @param profile 重复设置无效
     */
    public static void userSetOnce(JSONObject profile) {
        AnalyseManager.getInstance().userSetOnce(profile);
    }

    /**
     * profile 属性删除
     *
     * @param property profile 名
     */
    public static void userUnset(String... property) {
        AnalyseManager.getInstance().userUnset(property);
    }

    /**
     * profile 删除
     */
    public static void userDelete() {
        AnalyseManager.getInstance().userDelete();
    }

    /**
     * profile 数字类型属性增加
     *
     * @param property profile 属性名，如果之前该属性不存在，会被创建为一个新属性
     */
    public static void userAdd(Map<String, ? extends Number> property) {
        AnalyseManager.getInstance().userAdd(property);
    }

    /**
     * profile list 类属性增加
     *
     * @param property list 类属性
     */
    public static void userAppend(Map<String, List<Object>> property) {
        AnalyseManager.getInstance().userAppend(property);
    }

    /**
     * profile list 类属性去重后增加
     *
     * @param property list 类属性
     */
    public static void userUniqAppend(Map<String, List<Object>> property) {
        AnalyseManager.getInstance().userUniqAppend(property);
    }

    /**
     * 表示用户登录
     *
     * @param loginId 用户标识
     */
    public static void login(String loginId) {
        AnalyseManager.getInstance().login(loginId);
    }

    /**
     * 表示用户注册成功
     *
     * @param signupId 用户标识
     */
    public static void signup(String signupId) {
        AnalyseManager.getInstance().signup(signupId);
    }

    /**
     * 表示用户退出
     */
    public static void logout() {
        AnalyseManager.getInstance().logout();
    }

    /**
     * 开启第三方厂商数据同步
     *
     * @param type 决定 id 发送规则的
     */
    public static void enableThirdPartyDataSync(int type) {
        // Same as calling the two-argument form with null params, meaning no vendor-specific
        // settings.
        enableThirdPartyDataSync(type, null);
    }

    /**
     * 开启第三方厂商数据同步
     *
     * @param type   决定 id 发送规则的
     * @param params 第三方厂商key-value特殊配置，没有可以传null
     */
    public static void enableThirdPartyDataSync(int type, Map<String, Object> params) {
        AnalyseManager.getInstance().enableThirdPartyDataSync(type, params);
    }

    /**
     * 开启归因数据同步
     *
     * @param type   决定服务器如何与第三方归因平台同步
     * @param params 配置信息
     */
    public static void enableConversionDataSync(int type, Object params) {
        AnalyseManager.getInstance().enableConversionDataSync(type, params);
    }

    /**
     * 追踪页面浏览
     *
     * @param pageObject 页面对象
     */
    public static void trackPageView(Object pageObject) {
        AnalyseManager.getInstance().trackPageView(pageObject);
    }

    /**
     * 追踪页面离开
     *
     * @param pageObject 页面对象
     */
    public static void trackPageLeave(Object pageObject) {
        AnalyseManager.getInstance().trackPageLeave(pageObject);
    }

    /**
     * 追踪事件
     *
     * @param event 事件名
     */
    public static void track(String event) {
        // Same as track(event, null): the event is sent with no properties of its own.
        track(event, null);
    }

    /**
     * 追踪事件
     *
     * @param event      事件名
     * @param properties 属性
     */
    public static void track(String event, JSONObject properties) {
        AnalyseManager.getInstance().track(event, properties);
    }

    /**
     * Forwards all four arguments unchanged. No checks are made at this level.
     */
    public static void autoTrack(int eventType, int eventValue, String eventName, JSONObject properties) {
        AnalyseManager.getInstance().autoTrack(eventType, eventValue, eventName, properties);
    }

    /**
     * Each flag is a distinct power of two, so OR-ing them keeps every bit apart. For example,
     * TRACK_LIFECYCLE | TRACK_CLICK = 2 | 8 = 10.
     */
    @Keep
    public static class AutoTrackEventTypeValue {
        /**
         * 自动追踪安装和更新事件
         */
        public static final int TRACK_INSTALL=1;
        /**
         * 自动追踪生命周期事件，包括 #app_start 和 #app_exit
         */
        public static final int TRACK_LIFECYCLE=2;
        /**
         * 自动追踪页面浏览事件
         */
        public static final int TRACK_SCREEN_VIEW=4;
        /**
         * 自动追踪点击事件
         */
        public static final int TRACK_CLICK=8;
        /**
         * 自动追踪崩溃事件
         */
        public static final int TRACK_CRASH=32;
        /**
         * Zero shares no bit with any flag, so it stands for nothing selected.
         */
        public static final int TRACK_NONE=0;

        private AutoTrackEventTypeValue() {
        }
    }

    /**
     * Each constant carries the matching AutoTrackEventTypeValue int. A new type needs both an int
     * constant and an enum entry.
     */
    @Keep
    public enum AutoTrackEventType {
        TRACK_NONE(AutoTrackEventTypeValue.TRACK_NONE),
        /**
         * 自动追踪安装和更新事件
         */
        TRACK_INSTALL(AutoTrackEventTypeValue.TRACK_INSTALL),
        /**
         * 自动追踪生命周期事件，包括 #app_start 和 #app_exit
         */
        TRACK_LIFECYCLE(AutoTrackEventTypeValue.TRACK_LIFECYCLE),
        /**
         * 自动追踪页面浏览事件
         */
        TRACK_SCREEN_VIEW(AutoTrackEventTypeValue.TRACK_SCREEN_VIEW),
        /**
         * 自动追踪点击事件
         */
        TRACK_CLICK(AutoTrackEventTypeValue.TRACK_CLICK),
        /**
         * 自动追踪崩溃事件
         */
        TRACK_CRASH(AutoTrackEventTypeValue.TRACK_CRASH);

        private final int value;

        AutoTrackEventType(int value) {
            this.value = value;
        }

        /**
         * @return 返回 AutoTrackEventTypeValue 所定义的整型值
         */
        public int value() {
            return value;
        }

        public static AutoTrackEventType autoTrackEventTypeFromEventName(String eventName) {
            // This guard also handles null, since a switch on a null String throws
            // NullPointerException.
            if (TextUtils.isEmpty(eventName)) {
                return TRACK_NONE;
            }
            // Names match exactly and case-sensitively. "#App_Start" is not a lifecycle event.
            switch (eventName) {
                case "#app_start":
                case "#app_exit":
                    return TRACK_LIFECYCLE;
                case "#app_page_view":
                case "#app_page_leave":
                    return TRACK_SCREEN_VIEW;
                case "#app_install":
                case "#app_update":
                    return TRACK_INSTALL;
                case "#app_click":
                    return TRACK_CLICK;
                case "#app_crash":
                    return TRACK_CRASH;
                // Any name not listed, including other names starting with "#", maps to
                // TRACK_NONE.
                default:
                    return TRACK_NONE;
            }
        }
    }


    /**
     * 开启自动采集功能
     *
     * @param eventTypeList {@link AutoTrackEventType} 包含的数组
     */
    public static void enableAutoTrack(List<AutoTrackEventType> eventTypeList) {
        // Takes enum values, not the int flags. Each value() gives the matching int.
        AnalyseManager.getInstance().enableAutoTrack(eventTypeList);
    }

    /**
     * 设置自动追踪页面浏览事件时，忽略某一类 Activity
     *
     * @param activitiesList 要忽略的 Activity 的 class 的集合
     *                       例如 Arrays.asList(MainActivity.class, ***Activity.class);
     */
    public static void ignoreAutoTrackScreens(List<Class<?>> activitiesList) {
        AnalyseManager.getInstance().ignoreAutoTrackScreens(activitiesList);
    }

    /**
     * 自动追踪时，忽略某一类 View
     *
     * @param viewTypeList 要忽略的 View 的 class 的集合
     */
    public static void ignoreViewTypes(List<Class<?>> viewTypeList) {
        AnalyseManager.getInstance().ignoreViewTypes(viewTypeList);
    }

    /**
     * 开启是否追踪屏幕方向
     */
    public static void enableTrackScreenOrientation(boolean enable) {
        AnalyseManager.getInstance().enableTrackScreenOrientation(enable);
    }

    /**
     * 清除指定的公共属性
     *
     * @param superProperties key 列表
     */
    public static void unsetSuperProperty(String... superProperties) {
        AnalyseManager.getInstance().unsetSuperProperty(superProperties);
    }


    /**
     * 清除所有公共属性
     */
    public static void clearSuperProperties() {
        AnalyseManager.getInstance().clearSuperProperties();
    }


    /**
     * 获取 superProperty
     *
     * @return superProperty JSONObject
     */
    public static JSONObject getSuperProperties() {
        // Returns whatever AnalyseManager holds. Whether it is a copy is decided there.
        return AnalyseManager.getInstance().getSuperProperties();
    }

    /**
     * 返回SDK版本
     *
     * @return SDK版本
     */
    public static String getSDKVersion() {
        return AnalyseManager.getInstance().getSDKVersion();
    }

    /**
     * 初始化SDK
     *
     * @param appKey app key
     */
    public static void init(String appKey) {
        AnalyseManager.getInstance().init(appKey);
    }

    /**
     * 开启log
     *
     * @param logEnable 是否开启log
     */
    public static void setLogEnable(boolean logEnable) {
        AnalyseManager.getInstance().setLogEnable(logEnable);
    }

    /**
     * 注册事件监听回调
     *
     * @param trackEventListener 事件回调监听器
     */
    public static void setTrackEventListener(TrackEventListener trackEventListener) {
        AnalyseManager.getInstance().setTrackEventListener(trackEventListener);
    }

    /**
     * 刷新一次
     */
    public static void flush() {
        AnalyseManager.getInstance().flush();
    }

    /**
     * 设置静态公共属性
     * @param properties 静态公共属性
     */
    public static void setSuperProperties(JSONObject properties) {
        AnalyseManager.getInstance().setSuperProperties(properties);
    }

    /**
     * 开始时长统计事件
     *
     * @param eventName 事件名
     */
    public static void timeEvent(String eventName) {
        AnalyseManager.getInstance().timeEvent(eventName);
    }

    /**
     * 上传用户信息
     *
     * @param user 用户信息
     */
    public static void trackUser(EmUser user) {
        AnalyseManager.getInstance().trackUser(user);
    }

    /**
     * 设置 WebView 信息
     *
     * @param webView 对应 webView
     */
    public static void setJsBridge(WebView webView) {
        AnalyseManager.getInstance().setJsBridge(webView);
    }

    /**
     * 应用内购
     *
     * @param price      当前价格
     * @param productId  商品 id
     * @param properties 事件属性
     */
    public static void trackIAP(double price, String productId, JSONObject properties) {
        // Unlike trackRevenue, no currency is passed here.
        AnalyseManager.getInstance().trackIAP(price, productId, properties);
    }

    /**
     * 一般收入事件
     *
     * @param event      事件名
     * @param price      价格
     * @param currency   货币类型
     * @param properties 事件属性
     */
    public static void trackRevenue(String event, double price, String currency, JSONObject properties) {
        AnalyseManager.getInstance().trackRevenue(event, price, currency, properties);
    }

    /**
     * 广告收入事件
     *
     * @param adRevenue {@link EmAdRevenue} instance
     */
    public static void trackAdRevenue(EmAdRevenue adRevenue) {
        AnalyseManager.getInstance().trackAdRevenue(adRevenue);
    }

    /**
     * 监听 view 的自定义事件处理逻辑
     *
     * @param view 需要处理点击事件的 view，例如 button，以及带有点击事件的 icon 等等
     */
    public static void trackViewClick(View view) {
        AnalyseManager.getInstance().trackViewClick(view);
    }

}
