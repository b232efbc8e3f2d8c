/*
 * Sets, narrows and clears super properties, then checks both the locally held set and the bps
 * object of the last body sent to /e.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;

/** A2: super properties are kept, changed, cleared, and sent with every body as bps. */
@RunWith(RobolectricTestRunner.class)
public class SuperPropertiesTest {
    @Test
    public void superPropertiesTravelAsBps() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EmSdk.setSuperProperties(new JSONObject().put("channel", "Guest").put("vip", 1));
        EmSdk.unsetSuperProperty("vip");
        // String.valueOf turns a null result into the text "null", so the wait compares against
        // the exact one-key JSON text without a null check.
        Servers.await(() -> "{\"channel\":\"Guest\"}".equals(String.valueOf(EmSdk.getSuperProperties())));

        EmSdk.track("shop_open");
        servers.event("shop_open");
        // The last recorded /e body is read; its bps must still hold channel after vip was unset.
        JSONObject body = servers.analytics.bodies("/e").get(servers.analytics.bodies("/e").size() - 1);
        assertEquals("Guest", body.getJSONObject("bps").getString("channel"));

        EmSdk.clearSuperProperties();
        // Clearing may leave either null or an empty object; both end the wait.
        Servers.await(() -> EmSdk.getSuperProperties() == null || EmSdk.getSuperProperties().length() == 0);
        servers.stop();
    }
}
