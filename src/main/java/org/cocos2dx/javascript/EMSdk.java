/*
 * Exposes EmSdk analytics to the game as static calls that take JSON strings, parse them with
 * org.json and forward the result. The shared static channel, which GPSdk.updateUI sets, is
 * stamped onto super properties and userSet profiles, so those carry whichever channel was current
 * when they were called. In the methods that parse here, a malformed string is printed and the SDK
 * call is skipped.
 */
package org.cocos2dx.javascript;

import ai.solsavia.analyse.EmAdRevenue;
import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.EmUser;
import ai.solsavia.analyse.TrackEventListener;
import ai.solsavia.sdk.EmSdk;

import com.applovin.mediation.MaxAd;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class EMSdk {

    /**
     * Guest until GPSdk.updateUI finds a Google provider entry, then "Google Play"; updateUI
     * resets it to Guest on each run.
     */
    public static String channel = "Guest";


    /**
     * Turns on five automatic event types: install, lifecycle, click, screen view and crash.
     */
    public static void enableAutoTrack() {
        List<EmAnalytics.AutoTrackEventType> eventTypeList = new ArrayList<EmAnalytics.AutoTrackEventType>();
        eventTypeList.add(EmAnalytics.AutoTrackEventType.TRACK_INSTALL);
        eventTypeList.add(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE);
        eventTypeList.add(EmAnalytics.AutoTrackEventType.TRACK_CLICK);
        eventTypeList.add(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW);
        eventTypeList.add(EmAnalytics.AutoTrackEventType.TRACK_CRASH);
        EmSdk.enableAutoTrack(eventTypeList);
    }

    public static void setTrackEventListener() {
        EmSdk.setTrackEventListener(new TrackEventListener() {
            @Override
            public boolean onTrackEvent(EmAnalytics.AutoTrackEventType eventType, String eventName, JSONObject properties) {
                // 根据自定义逻辑，返回 true或 false
                // true: 该事件被保留
                // false: 该事件被忽略
                return true;
            }
        });
    }

    /**
     * Example: the input {"level":3} is sent as {"level":3,"channel":"Guest"}; put replaces any
     * channel key the input already had.
     */
    public static void setSuperProperties(String properties) {
        try {
            JSONObject superProperties = new JSONObject(properties);
            superProperties.put("channel",channel);
            EmSdk.setSuperProperties(superProperties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * When time is true, timeEvent is called before the event is tracked. An empty properties
     * string sends the event with no parameters, while a malformed one is printed and no event is
     * tracked, though flush still runs. A null string throws before anything is sent.
     */
    public static void track(String evt,boolean time,String properties){
        if(time){
            EmSdk.timeEvent(evt);
        }
        if(!properties.equals("")){
            try {
                JSONObject params = new JSONObject(properties);
                EmSdk.track(evt,params);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            EmSdk.track(evt);
        }

        // 强制发送日志
        EmSdk.flush();
    }

    /**
     * Like setSuperProperties, this adds the current channel to the profile; userSetOnce does not.
     */
    public static void userSet(String data){
        try {
            JSONObject profiles = new JSONObject(data);
            profiles.put("channel",channel);
            EmSdk.userSet(profiles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void userSetOnce(String data){
        try {
            JSONObject profiles = new JSONObject(data);
            EmSdk.userSetOnce(profiles);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void login(String uid){
        EmSdk.login(uid);
    }

    public static void logout(){
        EmSdk.logout();
    }

    public static void register(String uid){
        EmSdk.signup(uid);
    }

    /**
     * gender is read as an int for EmUser.Gender.of, and dateOfBirth as milliseconds since the
     * epoch for new Date. optInt and optLong turn a non-numeric value into 0, which is still
     * passed on.
     */
    public static void trackUser(String data){
        try {
            JSONObject profiles = new JSONObject(data);
            // The keys are EmUser's field names; a missing key leaves its field unset.
            EmUser emUser = new EmUser().setFirstName(profiles.optString("firstName", null))
                    .setLastName(profiles.optString("lastName", null))
                    .setFullName(profiles.optString("fullName", null))
                    .setPhone(profiles.optString("phone", null));
            if (profiles.has("email")) {
                emUser.setEmail(profiles.optString("email"));
            }
            if (profiles.has("gender")) {
                emUser.setGender(EmUser.Gender.of(profiles.optInt("gender")));
            }
            if (profiles.has("dateOfBirth")) {
                emUser.setDateOfBirth(new Date(profiles.optLong("dateOfBirth")));
            }
            EmSdk.trackUser(emUser);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void clearSuperProperties(String uid){
        EmSdk.clearSuperProperties();
    }

    public static void unsetSuperProperty(String key){
        EmSdk.unsetSuperProperty(key);
    }

    public static void userDelete(){
        EmSdk.userDelete();
    }

    /**
     * Converts through UtilSdk.JsonToHashMap, so malformed JSON reaches EmSdk as an empty map
     * rather than being skipped.
     */
    public static void userAdd(String data){
        EmSdk.userAdd(UtilSdk.JsonToHashMap(data));
    }

    public static void userAppend(HashMap properties){
        EmSdk.userAppend(properties);
    }

    public static void userUniqAppend(HashMap properties){
        EmSdk.userUniqAppend(properties);
    }

    /**
     * Copies revenue, unit id, format label, network, placement and precision from the ad, with
     * the currency fixed as USD and the source as "AppLovin(MAX)".
     */
    public static void trackAdRevenue(MaxAd ad){
        EmAdRevenue emAdRevenue = new EmAdRevenue("AppLovin(MAX)");
        emAdRevenue.setRevenue(ad.getRevenue(), "USD");
        emAdRevenue.setAdUnitId(ad.getAdUnitId());
        emAdRevenue.setAdFormat(ad.getFormat().getLabel());
        emAdRevenue.setAdNetwork(ad.getNetworkName());
        emAdRevenue.setAdPlacementId(ad.getNetworkPlacement());
        emAdRevenue.setAdPrecision(ad.getRevenuePrecision());
        EmSdk.trackAdRevenue(emAdRevenue);
    }

    /**
     * data is passed to EmSdk.userUnset unchanged, not parsed as JSON.
     */
    public static void userUnset(String data){
        EmSdk.userUnset(data);
    }

    public static JSONObject getSuperProperties(){
        return EmSdk.getSuperProperties();
    }

    public static void trackRevenue(String eventName,double price, String currency){
        EmSdk.trackRevenue(eventName,price,currency);
    }
}
