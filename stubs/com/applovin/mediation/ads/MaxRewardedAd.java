// Stand-in for AppLovin MAX's rewarded ad: no ad network; showing it counts as one impression
// that earns nothing, reported to the revenue listener.
package com.applovin.mediation.ads;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdFormat;
import com.applovin.mediation.MaxAdRevenueListener;

public class MaxRewardedAd implements MaxAd {
    private final String adUnitId;
    private MaxAdRevenueListener revenueListener;

    private MaxRewardedAd(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public static MaxRewardedAd getInstance(String adUnitId, Activity activity) {
        return new MaxRewardedAd(adUnitId);
    }

    public void setRevenueListener(MaxAdRevenueListener listener) {
        revenueListener = listener;
    }

    /**
     * Needs no loadAd first, unlike AppLovin, which shows nothing until an ad is loaded.
     */
    public void showAd(Activity activity) {
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(this);
        }
    }

    public double getRevenue() {
        return 0;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public MaxAdFormat getFormat() {
        return MaxAdFormat.REWARDED;
    }

    public String getNetworkName() {
        return "none";
    }

    public String getNetworkPlacement() {
        return adUnitId;
    }

    public String getRevenuePrecision() {
        return "undefined";
    }
}
