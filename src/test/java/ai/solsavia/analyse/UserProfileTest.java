/*
 * Runs each user-profile call once and checks that each reaches the test server as its own #user_
 * event carrying the values passed. trackUser builds its properties from an EmUser. The test
 * checks how the gender comes out and which address survives repeated email setters.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A3: each user-profile operation reaches the server with its values. */
@RunWith(RobolectricTestRunner.class)
public class UserProfileTest {
    @Test
    public void userOperationsReachTheServer() throws Exception {
        Servers servers = new Servers();
        Servers.startSdk();
        EmSdk.userSet(new JSONObject().put("nickname", "Ann"));
        EmSdk.userSetOnce(new JSONObject().put("first_seen", "lobby"));
        EmSdk.userUnset("nickname");
        EmSdk.userAdd(Map.of("gold", 5));
        EmSdk.userAppend(Map.of("badges", List.of("gold")));
        EmSdk.userUniqAppend(Map.of("tags", List.of("pvp")));
        EmSdk.userDelete();
        // setEmail is called three times; the asserts below require the first valid address to
        // survive the later invalid one and the null.
        EmSdk.trackUser(new EmUser().setFirstName("Ann").setGender(EmUser.Gender.FEMALE)
                .setEmail("ann@mail.example").setEmail("ann@mailexample").setEmail(null));

        // Two #user_set events are expected, one from userSet and one from trackUser; the second
        // argument names a property key that tells them apart.
        assertEquals("Ann", servers.event("#user_set", "nickname").getJSONObject("props").getString("nickname"));
        assertEquals("lobby", servers.event("#user_set_once").getJSONObject("props").getString("first_seen"));
        // userUnset sends the key itself, so only its presence is checked.
        assertTrue(servers.event("#user_unset").getJSONObject("props").has("nickname"));
        assertEquals(5, servers.event("#user_add").getJSONObject("props").getInt("gold"));
        assertEquals("gold", servers.event("#user_append").getJSONObject("props").getJSONArray("badges").getString(0));
        assertEquals("pvp", servers.event("#user_uniq_append").getJSONObject("props").getJSONArray("tags").getString(0));
        // Only the arrival of the delete event is awaited; its props are not checked.
        servers.event("#user_del");
        JSONObject user = servers.event("#user_set", "#first_name").getJSONObject("props");
        // The test expects FEMALE to arrive as the number 2.
        assertEquals(2, user.getInt("#gender"));
        // the second address has no dot before its top-level domain, so it is ignored, as is none
        assertEquals("ann@mail.example", user.getString("#email"));
        servers.stop();
    }
}
