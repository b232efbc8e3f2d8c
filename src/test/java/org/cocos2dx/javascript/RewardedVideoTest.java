/*
 * Starts the SDK behind AppActivity, has the game play rewarded video 3, and checks the #ad_impr
 * event that reaches the local analytics server. That event must carry the AppLovin(MAX)
 * mediation, the rewarded_video unit, the REWARDED format and USD.
 */
package org.cocos2dx.javascript;


import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** G8: the game plays its rewarded video; the ad's revenue is tracked as an impression. */
@RunWith(RobolectricTestRunner.class)
public class RewardedVideoTest {
    @Test
    public void rewardedVideoRevenueIsTracked() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk(AppActivity.class);

        ApplovinSdk.playVideo(3);
        // playVideo keeps the requested id in curId.
        assertEquals(3, ApplovinSdk.curId);
        // Waits until the impression event has arrived.
        JSONObject impression = servers.event("#ad_impr").getJSONObject("props");
        assertEquals("AppLovin(MAX)", impression.getString("#ad_mediation"));
        assertEquals("rewarded_video", impression.getString("#ad_unit_id"));
        assertEquals("REWARDED", impression.getString("#ad_format"));
        assertEquals("USD", impression.getString("#currency"));
        servers.stop();
    }
}
