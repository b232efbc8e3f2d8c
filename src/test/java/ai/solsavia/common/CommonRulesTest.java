package ai.solsavia.common;

import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.common.utils.ContextUtils;
import ai.solsavia.common.utils.Gzip;
import ai.solsavia.common.utils.NetworkUtils;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.common.utils.http.BaseRequest;
import ai.solsavia.common.utils.http.HttpResponse;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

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
        HttpResponse refused = BaseRequest.postWithException(url, RequestBuilder.getHeaders(),
                Gzip.inGzip("{\"appk\":\"nobody\",\"uid\":\"u1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(403, refused.getCode());
        assertNull(refused.getResponse());
        assertEquals("unknown app key: nobody", refused.getMsg());

        HttpResponse accepted = BaseRequest.postWithException(url, RequestBuilder.getHeaders(),
                Gzip.inGzip("{\"appk\":\"em-demo-app-key\",\"uid\":\"u1\"}".getBytes(StandardCharsets.UTF_8)));
        assertEquals(200, accepted.getCode());
        assertTrue(new JSONObject(new String(accepted.getResponse(), StandardCharsets.UTF_8)).getString("ssid").startsWith("ss-"));
        servers.stop();
    }

    @Test
    public void appGoesToTheBackgroundOnlyWhenItsLastActivityStops() {
        List<String> changes = new ArrayList<>();
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        LifecycleManager.addOnAppStatusChangedListener(new OnAppStatusChangedListener() {
            public void onForeground(Activity activity, boolean fromLaunch) { changes.add("foreground"); }
            public void onBackground(Activity activity, boolean fromLaunch) { changes.add("background"); }
        });
        ActivityController<Activity> first = Robolectric.buildActivity(Activity.class).setup();
        ActivityController<Activity> second = Robolectric.buildActivity(Activity.class).setup();
        assertTrue(LifecycleManager.isAppForeground());
        first.pause().stop();
        assertTrue(AppLifecycleTracker.INSTANCE.getInForeground());
        second.pause().stop();
        assertEquals(List.of("foreground", "background"), changes);
    }

    @Test
    public void preferencesKeepEachType() {
        SPUtils.putBoolean("b", true);
        SPUtils.putInt("i", 7);
        SPUtils.putLong("l", 1L << 40);
        SPUtils.putString("s", "text");
        assertTrue(SPUtils.getBoolean("b", false));
        assertEquals(7, SPUtils.getInt("i", 0));
        assertEquals(1L << 40, SPUtils.getLong("l", 0));
        assertEquals("text", SPUtils.getString("s", ""));
        assertEquals("none", SPUtils.getString("missing", "none"));
    }

    @Test
    public void mobileNetworksAreCountedByGeneration() {
        Context context = ContextUtils.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int[][] expected = {{TelephonyManager.NETWORK_TYPE_GSM, 4}, {TelephonyManager.NETWORK_TYPE_TD_SCDMA, 5},
                {TelephonyManager.NETWORK_TYPE_LTE, 6}, {TelephonyManager.NETWORK_TYPE_NR, 7}};
        for (int[] pair : expected) {
            shadowOf(tm).setNetworkType(pair[0]);
            assertEquals(pair[1], NetworkUtils.getConnectType());
        }
    }
}
