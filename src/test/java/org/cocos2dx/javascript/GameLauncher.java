package org.cocos2dx.javascript;

import ai.solsavia.sdk.EmProvider;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

/**
 * Starts the game in its host, as the README says: not a test, run only by its own command.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLauncher {
    @Test
    public void run() throws Exception {
        Servers servers = new Servers();
        Robolectric.setupContentProvider(EmProvider.class);
        Robolectric.buildActivity(AppActivity.class).setup();

        // What the game's script calls at start.
        GPSdk.login();
        EMSdk.enableAutoTrack();
        EMSdk.track("game_start", false, "{\"scene\":\"lobby\"}");

        servers.event("game_start");
        System.out.println("== scripts handed to the engine");
        Cocos2dxJavascriptJavaBridge.SCRIPTS.forEach(System.out::println);
        System.out.println("== events the analytics server received");
        for (JSONObject event : servers.analytics.events()) {
            System.out.println(event);
        }
        servers.stop();
    }
}
