/*
 * Checks the push and in-app message rules in isolation, without starting servers. It covers which
 * payloads count as the SDK's own and how campaign filter conditions are evaluated. It also covers
 * how per-campaign daily caps, campaign delays and the global delay gate showing, how tap actions
 * are dispatched by type, and how the in-app web view reacts to a swipe and to being detached. Cap
 * state is written straight into SPUtils under the keys the checkers read, so the tests set show
 * counts and times directly.
 */
package ai.solsavia.push;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.utils.SPUtils;
import ai.solsavia.push.iam.InAppMessageManager;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.google.firebase.messaging.RemoteMessage;

import java.time.Duration;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inapp.CampaignCapChecker;
import inapp.ConditionEvaluator;
import inapp.InAppCampaignEntity;
import inapp.InAppLayout;
import inapp.InAppRepository;
import inapp.InAppWebController;
import inapp.PushHelper;
import inapp.PushMessageHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushRulesTest {
    /**
     * Only id, daily cap, campaign delay and the ignore-global-delay flag vary. The other
     * constructor arguments are fixed, including the trigger event level_up. The global-delay test
     * shows that a campaign built with flag 1 is not held back by the global delay.
     */
    private static InAppCampaignEntity campaign(long id, int dailyCap, int delay, int ignoreGlobalDelay) {
        return new InAppCampaignEntity(id, "c", dailyCap, delay, ignoreGlobalDelay, "level_up", 1, "AND", null, 24, 0);
    }

    /**
     * Evaluates the filter array against attrs as if the event level_up had fired, which is why a
     * $eid filter compares against that name.
     */
    private static boolean matches(String logic, String filters, JSONObject attrs) throws Exception {
        return ConditionEvaluator.Companion.evaluate("level_up", logic, new JSONArray(filters), attrs);
    }

    @Test
    public void onlyPayloadsCarryingTheSdkKeyAreOurs() throws Exception {
        // The SDK key maps to a JSON string. The checks below expect detection to work from a raw
        // string, a JSONObject, a Map and either RemoteMessage type, and to reject non-JSON text,
        // null, a missing key and an empty value under the key.
        String ours = new JSONObject().put("SolsaVia", "{\"title\":\"t\"}").toString();
        assertTrue(PushMessageHandler.INSTANCE.isEmPushMessage(ours));
        assertFalse(PushMessageHandler.INSTANCE.isEmPushMessage("{\"other\":1}"));
        assertFalse(PushMessageHandler.INSTANCE.isEmPushMessage("not json"));
        assertTrue(PushMessageHandler.INSTANCE.isEmPushMessage(new JSONObject(ours)));
        assertTrue(PushMessageHandler.INSTANCE.isEmPushMessage(Map.of("SolsaVia", "{}")));
        assertFalse(PushMessageHandler.INSTANCE.isEmPushMessage(Map.of("SolsaVia", "")));
        assertTrue(PushMessageHandler.INSTANCE.isEmPushMessage(new RemoteMessage(Map.of("SolsaVia", "{}"))));
        assertFalse(PushMessageHandler.INSTANCE.isEmPushMessage(new RemoteMessage(Map.of())));
        assertTrue(PushMessageHandler.INSTANCE.isEmPushMessage(new com.huawei.hms.push.RemoteMessage(ours)));
        assertFalse(PushMessageHandler.INSTANCE.isEmPushMessage(null));
    }

    @Test
    public void conditionsCompareEventAndDeviceProperties() throws Exception {
        JSONObject attrs = new JSONObject().put("level", 7).put("hero", "knight");
        // As exercised here, gt, lt and le compare numbers, eq and ne compare values, ct tests for
        // a substring ("knight" contains "nig"), st and ns test whether a property is set or
        // absent, and an unknown operator fails the match.
        assertTrue(matches("AND", "[{\"prop\":\"level\",\"op\":\"gt\",\"vs\":[5]},{\"prop\":\"hero\",\"op\":\"eq\",\"vs\":[\"knight\"]}]", attrs));
        assertFalse(matches("AND", "[{\"prop\":\"level\",\"op\":\"gt\",\"vs\":[5]},{\"prop\":\"hero\",\"op\":\"ne\",\"vs\":[\"knight\"]}]", attrs));
        assertTrue(matches("OR", "[{\"prop\":\"level\",\"op\":\"lt\",\"vs\":[5]},{\"prop\":\"hero\",\"op\":\"ct\",\"vs\":[\"nig\"]}]", attrs));
        // bt accepts its bounds in either order: level 7 lies between 10 and 5. nb holds because 7
        // is outside 8 to 9.
        assertTrue(matches("AND", "[{\"prop\":\"level\",\"op\":\"bt\",\"vs\":[10,5]},{\"prop\":\"level\",\"op\":\"nb\",\"vs\":[8,9]}]", attrs));
        // le 6 fails because level is 7.
        assertFalse(matches("AND", "[{\"prop\":\"level\",\"op\":\"le\",\"vs\":[6]}]", attrs));
        assertTrue(matches("AND", "[{\"prop\":\"hero\",\"op\":\"st\"},{\"prop\":\"pet\",\"op\":\"ns\"}]", attrs));
        // Built-in properties need no attribute: $eid is the event name passed by matches, and
        // $bundle is checked against a fixed package name.
        assertTrue(matches("AND", "[{\"prop\":\"$eid\",\"op\":\"eq\",\"vs\":[\"level_up\"]},{\"prop\":\"$bundle\",\"op\":\"eq\",\"vs\":[\"org.cocos2dx.javascript\"]}]", attrs));
        assertFalse(matches("AND", "[{\"prop\":\"level\",\"op\":\"xx\",\"vs\":[1]}]", attrs));
        // a missing or non-numeric attribute meets no bound
        assertFalse(matches("OR", "[{\"prop\":\"pet\",\"op\":\"ge\",\"vs\":[1]},{\"prop\":\"hero\",\"op\":\"bt\",\"vs\":[1,9]}]", attrs));
    }

    @Test
    public void campaignCapsLimitShowsPerDayAndByDelay() throws Exception {
        CampaignCapChecker.CapUtils caps = CampaignCapChecker.INSTANCE.getCapUtils();
        // With no stored record for campaign 1, a daily cap of 2 allows a show.
        assertTrue(caps.canShowCampaign(campaign(1, 2, 0, 1)));
        long now = System.currentTimeMillis();
        // This record says campaign 1 was shown twice today, just now. Cap 2 is therefore reached
        // and cap 3 still allows a show, but a delay of 60 blocks because lastShowTime is the
        // current time.
        SPUtils.putString("iam_campaign_info_1", new JSONObject().put("campaignId", 1).put("showCount", 2)
                .put("lastShowTime", now).put("dayShowCount", 2).toString());
        assertFalse(caps.canShowCampaign(campaign(1, 2, 0, 1)));
        assertTrue(caps.canShowCampaign(campaign(1, 3, 0, 1)));
        assertFalse(caps.canShowCampaign(campaign(1, 3, 60, 1)));
        // Moving lastShowTime back two days (2 × 86,400,000 ms) clears both limits. The delay has
        // passed, and dayShowCount 2 no longer counts against cap 2, so the daily count is
        // expected to lapse once the last show falls on an earlier day.
        SPUtils.putString("iam_campaign_info_1", new JSONObject().put("campaignId", 1).put("showCount", 2)
                .put("lastShowTime", now - 86_400_000L * 2).put("dayShowCount", 2).toString());
        assertTrue(caps.canShowCampaign(campaign(1, 2, 60, 1)));
    }

    @Test
    public void globalDelayAndBlockedScreensComeFromTheConfig() throws Exception {
        InAppRepository repository = new InAppRepository();
        // As read here, delay is the global delay, dndp lists screens opted out of in-app
        // messages, and cs lists campaigns by id and event. The set assertion shows that the empty
        // dndp entry is dropped.
        repository.loadConfig(new JSONObject().put("delay", 5).put("dndp", new JSONArray().put("a.Shop").put(""))
                .put("cs", new JSONArray().put(new JSONObject().put("id", 3).put("eid", "level_up"))), true);
        assertEquals(java.util.Set.of("a.Shop"), repository.getConfig().getInAppOptOut());
        // A show recorded just now blocks campaign 3 under the global delay of 5. Campaign 4, with
        // ignoreGlobalDelay 1 and cap 0, still passes, so a cap of 0 does not block.
        SPUtils.putLong("iam_last_show", System.currentTimeMillis());
        assertFalse(repository.canShowCampaign(repository.getCampaign(3)));
        assertTrue(repository.canShowCampaign(campaign(4, 0, 0, 1)));
        // Setting the last show six minutes (360,000 ms) back is enough to clear the global delay
        // of 5.
        SPUtils.putLong("iam_last_show", System.currentTimeMillis() - 6 * 60_000L);
        assertTrue(repository.canShowCampaign(repository.getCampaign(3)));
    }

    @Test
    public void tapActionsFollowTheirType() throws Exception {
        // Registered before the activity is built so that the activity's lifecycle callbacks reach
        // the lifecycle manager.
        LifecycleManager.registerLifecycleCallback(RuntimeEnvironment.getApplication());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        PushHelper helper = PushHelper.Companion.getInstance();
        // One-slot array so the anonymous listener can hand back what it received.
        Map<?, ?>[] custom = new Map<?, ?>[1];
        helper.getListeners().add(new PushMessageListener() {
            @Override
            public void handleCustomAction(Map<String, ?> customData) { custom[0] = customData; }
        });

        // Type 0 hands the parsed custom JSON to listeners through handleCustomAction. The main
        // looper is idled before the assertion so that any posted delivery has run.
        helper.handleClick(activity, 1, new JSONObject().put("type", 0).put("custom", "{\"gift\":\"gold\"}").toString());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("gold", custom[0].get("gift"));
        // Type 5 starts the game activity and adds the custom keys to the intent as string extras.
        helper.handleClick(activity, 1, new JSONObject().put("type", 5).put("custom", "{\"gift\":\"gold\"}").toString());
        Intent app = shadowOf(activity).getNextStartedActivity();
        assertEquals("org.cocos2dx.javascript.AppActivity", app.getComponent().getClassName());
        assertEquals("gold", app.getStringExtra("gift"));
        // Type 6 starts the activity whose class name is carried in url.
        helper.handleClick(activity, 1, new JSONObject().put("type", 6).put("url", "ai.solsavia.web.activity.WebViewActivity").toString());
        assertEquals("ai.solsavia.web.activity.WebViewActivity", shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Type 3 is expected to start no activity.
        helper.handleClick(activity, 1, new JSONObject().put("type", 3).toString());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void bottomBannerIsSwipedAwayDownwards() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        InAppWebController controller = new InAppWebController(activity);
        InAppLayout popup = new InAppLayout(activity);
        controller.setPopup(popup);
        root.addView(popup);
        controller.attachListeners(0, 1);

        // A down at y 100 followed 50 ms later by an up at y 300 is a 200-pixel downward swipe.
        // After a second of looper time, the popup is expected to have been removed from its
        // parent.
        long t = SystemClock.uptimeMillis();
        controller.getWebView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        controller.getWebView().dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 100, 300, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertNull(popup.getParent());
    }

    @Test
    public void aDetachedMessageStopsListeningForAttach() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);
        InAppWebController controller = new InAppWebController(activity);
        // The web view is attached and then detached before anything is shown, so the showing flag
        // must stay false. Re-adding the view must not show the message either, because the attach
        // listener is expected to have been removed on detach.
        controller.attachListeners(1, 0);
        root.addView(controller.getWebView());
        shadowOf(Looper.getMainLooper()).idle();
        root.removeView(controller.getWebView());
        assertFalse(InAppMessageManager.Companion.getInstance().getInAppShowing().get());

        root.addView(controller.getWebView());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(InAppMessageManager.Companion.getInstance().getInAppShowing().get());
    }
}
