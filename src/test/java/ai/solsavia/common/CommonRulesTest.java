/*
 * Exercises the common layer: the HTTP helper against the test server and against a bodiless local
 * server, and app foreground and background status across two activities. It also covers typed
 * preferences, network generation, operator code and the notch rectangle. Each test stands on its
 * own, and only the first starts the test servers.
 */
package ai.solsavia.common;

import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.Gzip;
import ai.solsavia.common.utils.NetworkUtils;
import ai.solsavia.common.utils.ScreenUtils;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.common.utils.http.BaseRequest;
import ai.solsavia.common.utils.http.HttpResponse;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import inapp.AppLifecycleTracker;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CommonRulesTest {

    @Test
    public void httpHelperKeepsTheBodyOf200AndTheMessageOfOtherCodes() throws Exception {
        Servers servers = new Servers();
        String url = ai.solsavia.analyse.core.SDKConfiguration.getInitUrl();
        // An unknown key is refused with 403: the helper keeps no body and exposes the server's
        // text as the message.
        HttpResponse refused = BaseRequest.postWithException(url, RequestBuilder.getHeaders(),
                Gzip.inGzip("{\"appk\":\"nobody\",\"uid\":\"u1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(403, refused.getCode());
        assertNull(refused.getResponse());
        assertEquals("unknown app key: nobody", refused.getMsg());

        // A known key gets 200, and the body comes back as bytes that parse to JSON with an ssid.
        HttpResponse accepted = BaseRequest.postWithException(url, RequestBuilder.getHeaders(),
                Gzip.inGzip("{\"appk\":\"em-demo-app-key\",\"uid\":\"u1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, accepted.getCode());
        assertTrue(new JSONObject(new String(accepted.getResponse(), StandardCharsets.UTF_8)).getString("ssid").startsWith("ss-"));
        servers.stop();

        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer bodiless = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A length of -1 in sendResponseHeaders means no response body, so the helper sees a 503
        // with nothing to read, and its message is then the empty string.
        bodiless.createContext("/", exchange -> { exchange.sendResponseHeaders(503, -1); exchange.close(); });
        bodiless.start();
        // Null headers and a one-byte body are enough, since this server ignores the request.
        HttpResponse unavailable = BaseRequest.postWithException("http://127.0.0.1:" + bodiless.getAddress().getPort() + "/i", null, new byte[]{1});
        assertEquals(503, unavailable.getCode());
        assertEquals("", unavailable.getMsg());
        bodiless.stop(0);
    }

    @Test
    public void appGoesToTheBackgroundOnlyWhenItsLastActivityStops() {
        List<String> changes = new ArrayList<>();
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        // Records each status change in order, so the list shows both how many changes fired and
        // in what order.
        LifecycleManager.addOnAppStatusChangedListener(new OnAppStatusChangedListener() {
            public void onForeground(Activity activity, boolean fromLaunch) { changes.add("foreground"); }
            public void onBackground(Activity activity, boolean fromLaunch) { changes.add("background"); }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifecycleManager.isAppForeground());
        // After the first activity stops the second is still running, so the app must stay in the
        // foreground.
        first.pause().stop();
        assertTrue(AppLifecycleTracker.INSTANCE.getInForeground());
        second.pause().stop();
        // Two setups and two stops must yield exactly one foreground and one background change:
        // setting up the second activity and stopping the first add nothing.
        assertEquals(List.of("foreground", "background"), changes);
    }

    @Test
    public void preferencesKeepEachType() {
        SPUtils.putBoolean("b", true);
        SPUtils.putInt("i", 7);
        // 1L << 40 is 1,099,511,627,776, above the int range, so a value cut down to an int would
        // fail the check.
        SPUtils.putLong("l", 1L << 40);
        SPUtils.putString("s", "text");
        assertTrue(SPUtils.getBoolean("b", false));
        assertEquals(7, SPUtils.getInt("i", 0));
        assertEquals(1L << 40, SPUtils.getLong("l", 0));
        assertEquals("text", SPUtils.getString("s", ""));
        // A missing key falls back to the default given.
        assertEquals("none", SPUtils.getString("missing", "none"));
    }

    @Test
    public void mobileNetworksAreCountedByGeneration() {
        Context context = ContextUtils.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the active network as mobile and connected, so that getConnectType depends on the
        // telephony network type set below.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Each pair is a telephony network type and the value getConnectType must return for it:
        // GSM 4, TD-SCDMA 5, LTE 6, NR 7.
        int[][] expected = {{TelephonyManager.NETWORK_TYPE_GSM, 4}, {TelephonyManager.NETWORK_TYPE_TD_SCDMA, 5},
                {TelephonyManager.NETWORK_TYPE_LTE, 6}, {TelephonyManager.NETWORK_TYPE_NR, 7}};
        for (int[] pair : expected) {
            shadowOf(tm).setNetworkType(pair[0]);
            assertEquals(pair[1], NetworkUtils.getConnectType());
        }
    }

    @Test
    public void operatorCodeAndNotchKeepTheirDigitsAndAxes() {
        // The landscape qualifier makes the expected notch lie along the left edge rather than the
        // top.
        RuntimeEnvironment.setQualifiers("+land");
        Context context = RuntimeEnvironment.getApplication();
        int height = context.getResources().getDisplayMetrics().heightPixels;
        // The expected rect puts the 80 along the vertical axis, centred on mid-height, and the 30
        // along x from the left edge; with a height of 1000 that is (0, 460, 30, 540).
        assertEquals(new Rect(0, height / 2 - 40, 30, height / 2 + 40), ScreenUtils.calculateNotchRect(context, 80, 30));

        Resources resources = ContextUtils.getApplication().getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.mcc = 310;
        configuration.mnc = 1;
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        // The mnc of 1 is padded to two digits after the mcc: 310 and 01 give 31001.
        assertEquals("31001", NetworkUtils.getMCCMNC());
    }
}
