/*
 * Holds the configuration returned after initialization as plain fields filled through setters and
 * read through getters, with a few derived checks. Auto-tracking is a bitmask tested by the two
 * isAutoTrack overloads, while atkf, cacheType and mSSID have small helpers that interpret or
 * normalize them.
 */
package ai.solsavia.analyse.core.internal;

import ai.solsavia.analyse.EmAnalytics;

import android.text.TextUtils;

import androidx.annotation.Keep;

import org.json.JSONObject;

/**
 * 保存初始化完成后后台返回的初始化配置，提供基本的get方法。
 */
@Keep
public class InitConfig {

    /**
     * Returned as "" by getSSID while null or empty.
     */
    private String mSSID;

    /**
     * Bitmask of auto-tracked event codes; zero or a negative value makes every isAutoTrack check
     * false.
     */
    private long mAutoTrackEvents;

    private int quiet, debug, atkf, mn, idle, ci;

    /**
     * Starts as NO, so isRemoteCache is false until setCacheType gives REMOTE.
     */
    private CacheType cacheType = CacheType.NO;

    private JSONObject iamConfig;

    private String originalString;

    public enum CacheType {
        NO, LOCAL, REMOTE
    }

    public InitConfig() {

    }

    /**
     * Needs every bit of eventCode to be set in the mask: with mask 5 (binary 101), code 4 passes,
     * 2 fails, and 6 fails because one of its bits is missing. Codes of zero or less are always
     * false.
     */
    public boolean isAutoTrack(int eventCode) {
        if (eventCode <= 0) {
            return false;
        }
        if (mAutoTrackEvents <= 0) {
            return false;
        }
        return (mAutoTrackEvents & eventCode) == eventCode;
    }

    /**
     * Same test using the enum's value; a null event gives false.
     */
    public boolean isAutoTrack(EmAnalytics.AutoTrackEventType event) {
        if (event == null || event.value() <= 0) {
            return false;
        }

        if (mAutoTrackEvents <= 0) {
            return false;
        }
        return (mAutoTrackEvents & event.value()) == event.value();
    }


    public int getAtkf() {
        return atkf;
    }

    public long getAutoTrackEvents() {
        return mAutoTrackEvents;
    }

    public int getCi() {
        return ci;
    }

    public int getDebug() {
        return debug;
    }

    public JSONObject getIamConfig() {
        return iamConfig;
    }

    public int getIdle() {
        return idle;
    }

    public int getMn() {
        return mn;
    }

    public String getOriginalString() {
        return originalString;
    }

    public int getQuiet() {
        return quiet;
    }

    public String getSSID() {
        // Replaces null with "" and stores it, so later calls return the stored value.
        if (TextUtils.isEmpty(mSSID)) {
            mSSID = "";
        }
        return mSSID;
    }

    /**
     * Only the value 1 counts; any other atkf, including the default 0, gives false.
     */
    public boolean isAutoTrackByServer() {
        return atkf == 1;
    }

    public boolean isRemoteCache() {
        return cacheType == CacheType.REMOTE;
    }

    public void setAtkf(int atkf) {
        this.atkf = atkf;
    }

    public void setAutoTrackEvents(long mAutoTrackEvents) {
        this.mAutoTrackEvents = mAutoTrackEvents;
    }

    public void setCacheType(CacheType cacheType) {
        this.cacheType = cacheType;
    }

    public void setCi(int ci) {
        this.ci = ci;
    }

    public void setDebug(int debug) {
        this.debug = debug;
    }

    public void setIamConfig(JSONObject iamConfig) {
        this.iamConfig = iamConfig;
    }

    public void setIdle(int idle) {
        this.idle = idle;
    }

    public void setMn(int mn) {
        this.mn = mn;
    }

    public void setOriginalString(String originalString) {
        this.originalString = originalString;
    }

    public void setQuiet(int quiet) {
        this.quiet = quiet;
    }

    public void setSSID(String mSSID) {
        this.mSSID = mSSID;
    }
}
