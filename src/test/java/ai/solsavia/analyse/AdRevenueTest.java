/*
 * Starts the SDK against the test servers and tracks one ad revenue record built with every
 * setter. It then checks that the #ad_impr event's props carry each value under its own key.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** A5: an ad impression's revenue reaches the server as #ad_impr. */
@RunWith(RobolectricTestRunner.class)
public class AdRevenueTest {
    @Test
    public void adImpressionCarriesItsRevenue() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        // The mediation name comes from the constructor; revenue with its currency, unit, format,
        // network, placement and precision come from chained setters.
        EmSdk.trackAdRevenue(new EmAdRevenue("AppLovin(MAX)").setRevenue(0.012, "USD").setAdUnitId("unit-1")
                .setAdFormat("REWARDED").setAdNetwork("net").setAdPlacementId("place-1").setAdPrecision("exact"));

        JSONObject props = servers.event("#ad_impr").getJSONObject("props");
        assertEquals("AppLovin(MAX)", props.getString("#ad_mediation"));
        // The delta is 0, so the revenue must arrive as exactly 0.012.
        assertEquals(0.012, props.getDouble("#em_revenue"), 0);
        assertEquals("USD", props.getString("#currency"));
        assertEquals("unit-1", props.getString("#ad_unit_id"));
        assertEquals("REWARDED", props.getString("#ad_format"));
        assertEquals("net", props.getString("#ad_network"));
        assertEquals("place-1", props.getString("#ad_placement_id"));
        assertEquals("exact", props.getString("#ad_precision"));
        servers.stop();
    }
}
