/*
 * A static facade for the SDK's public API. Each method forwards its arguments unchanged, either
 * to EmAnalytics for tracking, user profile, super property and auto-track features, or to EmPush
 * for notification permission, in-app settings, listeners, tokens and remote messages. Overloads
 * that lack a properties or params argument pass null for it. getSDKVersion and the boolean
 * queries return the delegate's result as is. The class has no fields, so any state or required
 * call order belongs to the delegates.
 */
package ai.solsavia.sdk;

import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.push.EmPush;
import ai.solsavia.push.PushMessageListener;
import ai.solsavia.push.iam.InAppMessageListener;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.Keep;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
public class EmSdk {
    /**
     * The private constructor leaves the static methods as the only entry points.
     */
    private EmSdk() {
    }

    public static String getSDKVersion() {
        return EmAnalytics.getSDKVersion();
    }

    /**
     * Same as the two-argument form with params set to null.
     */
    public static void enableThirdPartyDataSync(int type) {
        enableThirdPartyDataSync(type, null);
    }

    public static void enableThirdPartyDataSync(int type, Map<String, Object> params) {
        EmAnalytics.enableThirdPartyDataSync(type, params);
    }

    public static void enableConversionDataSync(int type, Object params) {
        EmAnalytics.enableConversionDataSync(type, params);
    }

    /**
     * Forwards to the three-argument form with null properties; there is no currency argument on
     * this path.
     */
    public static void trackIAP(double price, String productId) {
        trackIAP(price, productId, null);
    }

    public static void trackIAP(double price, String productId, JSONObject properties) {
        EmAnalytics.trackIAP(price, productId, properties);
    }

    /**
     * eventType and eventValue are integer codes passed through with no range check here.
     */
    public static void autoTrack(int eventType, int eventValue, String eventName, JSONObject properties) {
        EmAnalytics.autoTrack(eventType, eventValue, eventName, properties);
    }

    /**
     * The WebView is forwarded as is; any bridge setup is done by EmAnalytics.
     */
    public static void setJsBridge(WebView webView) {
        EmAnalytics.setJsBridge(webView);
    }

    public static void enableAutoTrack(List<EmAnalytics.AutoTrackEventType> autoTrackEventTypes) {
        EmAnalytics.enableAutoTrack(autoTrackEventTypes);
    }

    public static void trackViewClick(View view) {
        EmAnalytics.trackViewClick(view);
    }

    public static void trackPageView(Object page) {
        EmAnalytics.trackPageView(page);
    }

    public static void trackPageLeave(Object page) {
        EmAnalytics.trackPageLeave(page);
    }

    public static void ignoreAutoTrackScreens(List<Class<?>> list) {
        EmAnalytics.ignoreAutoTrackScreens(list);
    }

    public static void ignoreView(View view) {
        EmAnalytics.ignoreView(view);
    }

    public static void ignoreViewTypes(List<Class<?>> list) {
        EmAnalytics.ignoreViewTypes(list);
    }

    public static void enableTrackScreenOrientation(boolean enable) {
        EmAnalytics.enableTrackScreenOrientation(enable);
    }

    public static void userSet(JSONObject properties) {
        EmAnalytics.userSet(properties);
    }

    public static void userSetOnce(JSONObject properties) {
        EmAnalytics.userSetOnce(properties);
    }

    /**
     * The varargs arrive as one String array, so a call with no names forwards an empty array
     * rather than null.
     */
    public static void userUnset(String... properties) {
        EmAnalytics.userUnset(properties);
    }

    public static void userDelete() {
        EmAnalytics.userDelete();
    }

    /**
     * The wildcard accepts maps of any Number subtype, for example Integer or Double values, which
     * are forwarded without conversion.
     */
    public static void userAdd(Map<String, ? extends Number> properties) {
        EmAnalytics.userAdd(properties);
    }

    /**
     * Lists are forwarded as given, with no element checks here; userUniqAppend below takes the
     * same map shape.
     */
    public static void userAppend(Map<String, List<Object>> properties) {
        EmAnalytics.userAppend(properties);
    }

    public static void userUniqAppend(Map<String, List<Object>> properties) {
        EmAnalytics.userUniqAppend(properties);
    }

    public static void clearSuperProperties() {
        EmAnalytics.clearSuperProperties();
    }

    public static void flush() {
        EmAnalytics.flush();
    }

    public static JSONObject getSuperProperties() {
        return EmAnalytics.getSuperProperties();
    }

    /**
     * appKey is forwarded unchecked, so null or empty keys reach EmAnalytics unchanged.
     */
    public static void init(String appKey) {
        EmAnalytics.init(appKey);
    }

    public static void login(String userId) {
        EmAnalytics.login(userId);
    }

    public static void logout() {
        EmAnalytics.logout();
    }

    public static void setSuperProperties(JSONObject properties) {
        EmAnalytics.setSuperProperties(properties);
    }

    public static void setLogEnable(boolean enabled) {
        EmAnalytics.setLogEnable(enabled);
    }

    public static void setTrackEventListener(TrackEventListener listener) {
        EmAnalytics.setTrackEventListener(listener);
    }

    public static void signup(String userId) {
        EmAnalytics.signup(userId);
    }

    public static void timeEvent(String event) {
        EmAnalytics.timeEvent(event);
    }

    public static void unsetSuperProperty(String... properties) {
        EmAnalytics.unsetSuperProperty(properties);
    }

    /**
     * For example, track("purchase") is the same as track("purchase", null).
     */
    public static void track(String eventName) {
        track(eventName, null);
    }

    public static void track(String eventName, JSONObject properties) {
        EmAnalytics.track(eventName, properties);
    }

    /**
     * Forwards to the four-argument form with null properties.
     */
    public static void trackRevenue(String eventName, double price, String currencyType) {
        trackRevenue(eventName, price, currencyType, null);
    }

    public static void trackRevenue(String eventName, double price, String currencyType, JSONObject properties) {
        EmAnalytics.trackRevenue(eventName, price, currencyType, properties);
    }

    public static void trackUser(EmUser emUser) {
        EmAnalytics.trackUser(emUser);
    }

    public static void trackAdRevenue(EmAdRevenue emAdRevenue) {
        EmAnalytics.trackAdRevenue(emAdRevenue);
    }

    /**
     * Equivalent to requestNotificationPermission(false, null), which shows no rationale and has
     * no listener to report the outcome.
     */
    public static void requestNotificationPermission() {
        EmPush.requestNotificationPermission(false, null);
    }

    public static void requestNotificationPermission(boolean showRationale, EmPush.NotificationPermissionListener listener) {
        EmPush.requestNotificationPermission(showRationale, listener);
    }

    /**
     * Both the activity and the boolean result pass through; what true means is decided by EmPush.
     */
    public static boolean showNotificationPermissionRationale(Activity activity) {
        return EmPush.showNotificationPermissionRationale(activity);
    }

    public static boolean isInAppMessageEnabled() {
        return EmPush.isInAppMessageEnabled();
    }

    public static boolean isNotificationPermissionGranted() {
        return EmPush.isNotificationPermissionGranted();
    }

    public static void navigateNotificationSettings() {
        EmPush.navigateNotificationSettings();
    }

    public static void setInAppMessageEnabled(boolean enabled) {
        EmPush.setInAppMessageEnabled(enabled);
    }

    /**
     * This class keeps no listener references, so all registration state for in-app and push
     * listeners lives in EmPush.
     */
    public static void registerInAppMessageListener(InAppMessageListener listener) {
        EmPush.registerInAppMessageListener(listener);
    }

    public static void unregisterInAppMessageListener(InAppMessageListener listener) {
        EmPush.unregisterInAppMessageListener(listener);
    }

    public static void registerMessageListener(PushMessageListener listener) {
        EmPush.registerMessageListener(listener);
    }

    public static void unregisterMessageListener(PushMessageListener listener) {
        EmPush.unregisterMessageListener(listener);
    }

    /**
     * This is the same EmPush call that EmHmsMessageService makes for HMS tokens, here open to any
     * PushType.
     */
    public static void registerPushToken(String token, EmPush.PushType pushType) {
        EmPush.registerPushToken(token, pushType);
    }

    /**
     * message is typed Object so that any push service's message type can be passed.
     * EmHmsMessageService checks isEmPushMessage before handling, and callers here can do the
     * same.
     */
    public static void handleRemoteMessage(Object message) {
        EmPush.handleRemoteMessage(message);
    }

    public static boolean isEmPushMessage(Object message) {
        return EmPush.isEmPushMessage(message);
    }
}
