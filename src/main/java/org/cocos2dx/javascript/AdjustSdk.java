/*
 * Forwards game events to the Adjust SDK. trackEvent sends a plain event for a token the caller
 * gives, and trackPayEvent sends a fixed-token event carrying a revenue amount and currency.
 */
package org.cocos2dx.javascript;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustEvent;

public class AdjustSdk {
    public static void trackEvent(String evt){
        AdjustEvent adjustEvent = new AdjustEvent(evt);
        Adjust.trackEvent(adjustEvent);
    }

    public static void trackPayEvent(double price,String cur){
        // 打点
        final String payEventToken = "nbt340";
        AdjustEvent adjustEvent = new AdjustEvent(payEventToken);
        adjustEvent.setRevenue(price,cur);
        Adjust.trackEvent(adjustEvent);
    }
}
