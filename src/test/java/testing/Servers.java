package testing;

import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.SDKConfiguration;
import ai.solsavia.sdk.EmProvider;

import android.app.Activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;

import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import server.AnalyticsServer;
import server.GameServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the analytics server replacement and the game-server stand-in on 127.0.0.1 and points
 * the SDK and the engine's HTTP client at them; waits, bounded, for work on other threads.
 */
public final class Servers {
    public static final String GAID = "38400000-8cf0-11bd-b23e-10b96e40000d";
    public final AnalyticsServer analytics;
    public final GameServer game = new GameServer();

    public Servers() throws Exception {
        // The host's Play services answer the advertising-id service: id GAID, tracking not limited.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms"),
                new ComponentName("com.google.android.gms", "AdvertisingIdService"), new Binder() {
                    @Override
                    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                        reply.writeNoException();
                        if (code == 1) {
                            reply.writeString(GAID);
                        } else {
                            reply.writeInt(0);
                        }
                        return true;
                    }
                });
        analytics = new AnalyticsServer(AnalyticsServer.DEFAULT_SETTINGS);
        SDKConfiguration.setHost(analytics.start(0));
        System.setProperty("cocos2dx.okhttp3.base", game.start(0));
    }

    public void stop() {
        analytics.stop();
        game.stop();
    }

    /** Starts the SDK as Android does, from the manifest's provider, with an Activity in front. */
    public static ActivityController<Activity> startSdk() throws Exception {
        return startSdk(Activity.class);
    }

    /** The same with an activity of the given class in front. */
    public static <T extends Activity> ActivityController<T> startSdk(Class<T> activityClass) throws Exception {
        Robolectric.setupContentProvider(EmProvider.class);
        ActivityController<T> activity = Robolectric.buildActivity(activityClass).setup();
        await(() -> InitManager.getInstance().isInit());
        return activity;
    }

    /** Runs the main looper's posted work until condition holds, for at most 20 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** The first event named name that the server stored, waiting for it. */
    public JSONObject event(String name) throws Exception {
        return event(name, null);
    }

    /** The first event named name, with key among its properties when key is given, waiting for it. */
    public JSONObject event(String name, String key) throws Exception {
        JSONObject[] found = new JSONObject[1];
        await(() -> {
            for (JSONObject e : analytics.events()) {
                JSONObject props = e.optJSONObject("props");
                if (name.equals(e.optString("eid")) && (key == null || props != null && props.has(key))) {
                    found[0] = e;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }
}
