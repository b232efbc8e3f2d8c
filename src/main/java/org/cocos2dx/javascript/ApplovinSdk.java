/*
 * Stores the video id in curId, then shows AppActivity's rewarded ad.
 */
package org.cocos2dx.javascript;

public class ApplovinSdk {

    // 播放id
    public static int curId;


    public static void playVideo(int id){
        curId = id;

        AppActivity.rewardedAd.showAd(AppActivity.app);
    }
}
