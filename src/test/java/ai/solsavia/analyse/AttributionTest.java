/*
 * Checks attribution sync in both directions. Adjust attribution passed with 2 must become a
 * #user_set_once event with #utm_* properties and #mmp set to "aj". A conversion map passed with 1
 * must reach the analytics server. Third-party sync must put the device UUID and the given values
 * into Adjust's session parameters.
 */
package ai.solsavia.analyse;

import ai.solsavia.common.utils.DeviceUtils;
import ai.solsavia.sdk.EmSdk;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** A12: attribution data becomes #utm_* user properties; the SDK's ids go to Adjust. */
@RunWith(RobolectricTestRunner.class)
public class AttributionTest {
    @Test
    public void attributionIsSyncedBothWays() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        AdjustAttribution attribution = new AdjustAttribution();
        attribution.network = "Facebook Installs";
        attribution.campaign = "spring";
        attribution.adgroup = "group-a";
        EmSdk.enableConversionDataSync(2, attribution);
        JSONObject adjust = servers.event("#user_set_once", "#utm_source").getJSONObject("props");
        assertEquals("Facebook Installs", adjust.getString("#utm_source"));
        assertEquals("spring", adjust.getString("#utm_campaign"));
        assertEquals("group-a", adjust.getString("#utm_adset"));
        // No creative is set on the attribution, so #utm_ad falls back to "NONE".
        assertEquals("NONE", adjust.getString("#utm_ad"));
        assertEquals("aj", adjust.getString("#mmp"));

        Map<String, Object> appsFlyer = new HashMap<>();
        appsFlyer.put("af_status", "Non-organic");
        appsFlyer.put("media_source", "tiktok");
        appsFlyer.put("campaign", "summer");
        EmSdk.enableConversionDataSync(1, appsFlyer);
        // Only arrival is checked: some sent event's text must contain the media source "tiktok".
        Servers.await(() -> servers.analytics.events().stream().anyMatch(e -> e.toString().contains("tiktok")));

        EmSdk.enableThirdPartyDataSync(2, Map.of("level", 3));
        // The number 3 arrives as the string "3", so session parameters are stored as text.
        assertEquals(DeviceUtils.getUUID(), Adjust.SESSION_PARAMETERS.get("emUid"));
        assertEquals("3", Adjust.SESSION_PARAMETERS.get("level"));
        servers.stop();
    }
}
