package org.cocos2dx.javascript;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.adjust.sdk.Adjust;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.PaidStore;
import com.facebook.login.LoginManager;
import com.google.firebase.auth.FirebaseAuth;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetworkInfo;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The statics that the game's script calls, on the game's own activity. */
@RunWith(RobolectricTestRunner.class)
public class GameTest {
    private Servers servers;
    private AppActivity activity;

    @Before
    public void start() throws Exception {
        servers = new Servers();
        // Both the Firebase user and SCRIPTS are static and would otherwise carry over from an
        // earlier test.
        FirebaseAuth.getInstance().signOut();
        Cocos2dxJavascriptJavaBridge.SCRIPTS.clear();
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
    }

    @After
    public void stop() {
        PaidStore.setPaid(false);
        servers.stop();
    }

    /**
     * Matches the exact script text, including quotes and the trailing semicolon.
     */
    private static void awaitScript(String script) throws Exception {
        Servers.await(() -> Cocos2dxJavascriptJavaBridge.SCRIPTS.contains(script));
    }

    /**
     * getCurrentUser() is null when nobody is signed in, so this only works after a sign-in has
     * finished.
     */
    private static String uid() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** G1: a first start signs in a guest and starts the game; a later start without a user shows login. */
    @Test
    public void firstStartSignsInAGuest() throws Exception {
        GPSdk.login();
        // uid() is evaluated before waiting starts, so the guest sign-in must already have set the
        // Firebase user when login returns; only the startGame script is awaited.
        awaitScript("window['startGame']('" + uid() + "','');");
        FirebaseAuth.getInstance().signOut();
        GPSdk.login();
        awaitScript("window['showLogin']();");
    }

    /** G2: Google and Facebook results reach Firebase; a Google user is looked up on the game server. */
    @Test
    public void googleAndFacebookSignInsReachTheGame() throws Exception {
        GPSdk.loginGoogle();
        // The Google sign-in is an activity started for a result; the test plays that result back
        // with an idToken extra.
        ShadowActivity.IntentForResult signIn = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(9001, signIn.requestCode);
        shadowOf(activity).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent().putExtra("idToken", "g-1"));
        awaitScript("window['startGame']('" + uid() + "','');");
        assertEquals("Google Play", EMSdk.channel);
        GPSdk.updateUI();
        awaitScript("window['startGame']('g-1');");
        // When the game server can't be reached, the login is shown again.
        int closedPort;
        // Port 0 binds a free port, and closing the socket frees it again, so nothing listens
        // there afterwards.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        // Points the engine's HTTP client at that dead port, so the next lookup fails; Servers
        // sets this property again for the next test.
        System.setProperty("cocos2dx.okhttp3.base", "http://127.0.0.1:" + closedPort);
        GPSdk.updateUI();
        awaitScript("window['showLogin']();");

        FirebaseAuth.getInstance().signOut();
        GPSdk.loginGuest();
        GPSdk.bindFacebook();
        ShadowActivity.IntentForResult facebook = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(LoginManager.REQUEST_CODE, facebook.requestCode);
        // After Facebook is bound, the account is no longer a guest, yet the analytics channel
        // still reads Guest rather than a Facebook value.
        shadowOf(activity).receiveResult(facebook.intent, Activity.RESULT_OK, new Intent().putExtra("token", "fb-1"));
        assertFalse(GPSdk.isGuest());
        assertEquals("Guest", EMSdk.channel);
    }

    /** G3: a guest is known as one; logging out closes the game's socket. */
    @Test
    public void guestCheckAndLogout() throws Exception {
        // No user is signed in at the start, so isGuest is false.
        assertFalse(GPSdk.isGuest());
        GPSdk.loginGuest();
        assertTrue(GPSdk.isGuest());
        GPSdk.logOut();
        awaitScript("window['closeSocket']();");
        assertFalse(GPSdk.isGuest());
    }

    /** G4: nothing is delivered for an unpaid purchase; a paid one hands the game its item. */
    @Test
    public void onlyAPaidPurchaseDeliversTheItem() throws Exception {
        BillingClient.PRODUCTS.put("gem_1", "US$0.99");
        GPSdk.pay("gem_1", "player-1");
        // A fixed sleep rather than await, because the check is that something does not happen,
        // and no condition can wait for that.
        Thread.sleep(200);
        assertTrue(Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().noneMatch(s -> s.contains("getPayItem")));

        PaidStore.setPaid(true);
        GPSdk.pay("gem_1", "player-1");
        // Only the start of the script and the product id at its end are matched, since the text
        // between them is not fixed by the test.
        Servers.await(() -> Cocos2dxJavascriptJavaBridge.SCRIPTS.stream().anyMatch(s -> s.startsWith("window['getPayItem']") && s.endsWith("'gem_1');")));
    }

    /** G5: the price comes once the store answered; the game reads its number. */
    @Test
    public void priceIsQueriedThenCached() {
        BillingClient.PRODUCTS.put("gem_2", "US$1,234.50");
        GPSdk.queryProductPrice("gem_2");
        assertEquals("US$1,234.50", GPSdk.queryProductPrice("gem_2"));
        // getNumber keeps the digits and the decimal point: US$1,234.50 gives 1234.50, with the
        // currency sign and the grouping comma dropped.
        assertEquals("1234.50", GPSdk.getNumber(GPSdk.queryProductPrice("gem_2")));
    }

    /** G7: Adjust gets the game's events, and its pay event with the revenue. */
    @Test
    public void adjustEventsAreTracked() {
        AdjustSdk.trackEvent("lvl10");
        AdjustSdk.trackPayEvent(1.99, "USD");
        // TRACKED keeps events in call order, so index 0 is the plain event and index 1 is the pay
        // event, whose token trackPayEvent fixes.
        assertEquals("lvl10", Adjust.TRACKED.get(0).eventToken);
        assertEquals("nbt340", Adjust.TRACKED.get(1).eventToken);
        assertEquals(1.99, Adjust.TRACKED.get(1).revenue, 0);
        assertEquals("USD", Adjust.TRACKED.get(1).currency);
    }

    /** G9: the network state as the game sees it, and the Wi-Fi picker. */
    @Test
    public void networkStateIsReported() {
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Reports an active, connected Wi-Fi network; setting null below means there is no active
        // network at all.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(NetworkUtils.isConnected());
        assertTrue(NetworkUtils.isWifi());
        assertFalse(NetworkUtils.isMobile());
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(NetworkUtils.isConnected());
        NetworkUtils.openSetting();
        // The shadow records the started intent instead of showing a picker.
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(activity).getNextStartedActivity().getAction());
    }

    /** G10: clipboard, JSON, version, unzip, language and device name. */
    @Test
    public void utilitiesServeTheGame() throws Exception {
        UtilSdk.copy("invite-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        // The value must come back as an Integer to equal the boxed 3; a Long or Double would
        // fail.
        assertEquals(3, UtilSdk.JsonToHashMap("{\"a\":3}").get("a"));
        assertEquals(1, UtilSdk.getPkgVersion());
        assertTrue(UtilSdk.getMobileType().length() > 1);

        File zip = zip(activity.getCacheDir(), "assets/level1.json");
        File target = new File(activity.getFilesDir(), "game");
        assertTrue(UtilSdk.unzipFile(zip.getPath(), target.getPath()));
        assertTrue(new File(target, "assets/level1.json").isFile());
        // Unzipping again over files that already exist still succeeds.
        assertTrue(UtilSdk.unzipFile(zip.getPath(), target.getPath()));
        // An entry whose path climbs out of the target with ../ is refused, and nothing is written
        // in the target's parent directory.
        assertFalse(UtilSdk.unzipFile(zip(activity.getCacheDir(), "../escape.txt").getPath(), target.getPath()));
        assertFalse(new File(activity.getFilesDir(), "escape.txt").exists());

        // The default locale is process-wide, so the previous one is put back at the end.
        // Simplified Chinese maps to cn, traditional Chinese to tw, and US English to en.
        Locale previous = Locale.getDefault();
        Locale.setDefault(Locale.SIMPLIFIED_CHINESE);
        assertEquals("cn", UtilSdk.getSystemLanguage());
        Locale.setDefault(Locale.TRADITIONAL_CHINESE);
        assertEquals("tw", UtilSdk.getSystemLanguage());
        Locale.setDefault(Locale.US);
        assertEquals("en", UtilSdk.getSystemLanguage());
        Locale.setDefault(previous);
    }

    private static File zip(File dir, String entry) throws Exception {
        // Each call creates a new temp file holding one entry, with the given path and the bytes
        // {}.
        File zip = File.createTempFile("res", ".zip", dir);
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry(entry));
            out.write("{}".getBytes());
            out.closeEntry();
        }
        return zip;
    }
}
