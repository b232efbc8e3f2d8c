/*
 * Checks the analytics rules one at a time: lookup of the auto-track type by event name,
 * sanitizing of properties, parsing of the server's init config and the batch and session settings
 * it drives, skipping of stored events that fail their hash, and deletion of expired campaigns.
 * The config test changes the EventPipeline and SessionTracker singletons and a stored preference,
 * and nothing in this class resets them.
 */
package ai.solsavia.analyse;

import ai.solsavia.analyse.core.InitManager;
import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.analyse.core.internal.InitConfig;
import ai.solsavia.common.utils.SPUtils;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import inapp.EventDatabase;
import inapp.EventPipeline;
import inapp.PropertySanitizer;
import inapp.SessionTracker;

import static ai.solsavia.analyse.EmAnalytics.AutoTrackEventType.autoTrackEventTypeFromEventName;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsRulesTest {

    @Test
    public void autoTrackTypesAreKnownByExactEventName() {
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE, autoTrackEventTypeFromEventName("#app_exit"));
        // Several names map to one type: leaving a page counts as a screen view and an update
        // counts as an install.
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_SCREEN_VIEW, autoTrackEventTypeFromEventName("#app_page_leave"));
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_INSTALL, autoTrackEventTypeFromEventName("#app_update"));
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_CLICK, autoTrackEventTypeFromEventName("#app_click"));
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_CRASH, autoTrackEventTypeFromEventName("#app_crash"));
        // The match is exact, so a differently cased name gives TRACK_NONE, and so does null.
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_NONE, autoTrackEventTypeFromEventName("#App_Start"));
        assertEquals(EmAnalytics.AutoTrackEventType.TRACK_NONE, autoTrackEventTypeFromEventName(null));
    }

    @Test
    public void sanitizerDropsReservedKeysAndTurnsCollectionsIntoJson() throws Exception {
        // One key for each case: a reserved-prefix key, a reserved key on the allow list, a plain
        // string, an int array, a list, a map and an arbitrary object.
        JSONObject props = new JSONObject().put("#secret", 1).put("#kept", 2).put("name", "a")
                .put("scores", new int[]{3, 4}).put("tags", List.of("x")).put("meta", Map.of("k", "v")).put("thing", new Object());
        // The asserts below show the rules: keys starting with "#" are removed unless they are in
        // the allowed set, arrays, lists and maps become JSON, and an arbitrary object is removed.
        PropertySanitizer.sanitizeProperties(props, "#", Set.of("#kept"));

        assertFalse(props.has("#secret"));
        assertEquals(2, props.getInt("#kept"));
        assertEquals("a", props.getString("name"));
        // The two arrays are compared as text, since JSONArray offers no value equality.
        assertEquals(new JSONArray().put(3).put(4).toString(), props.getJSONArray("scores").toString());
        assertEquals("x", props.getJSONArray("tags").getString(0));
        assertEquals("v", props.getJSONObject("meta").getString("k"));
        assertFalse(props.has("thing"));
    }

    @Test
    public void initConfigIsParsedAndBatchSettingsFallBack() {
        // The asserts below tie the keys to settings: ssid is read back by getSSID, sesc.idle sets
        // the session timeout in seconds, and evc.mn and evc.ci set the batch size and the send
        // interval.
        InitConfig config = RequestBuilder.initFormat("{\"ssid\":\"s1\",\"atk\":6,\"d\":1,\"sesc\":{\"idle\":40},\"evc\":{\"mn\":0,\"ci\":0}}");
        assertEquals("s1", config.getSSID());
        // An atk value of 6 turns lifecycle tracking on and leaves install tracking off.
        assertTrue(config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE));
        assertFalse(config.isAutoTrack(EmAnalytics.AutoTrackEventType.TRACK_INSTALL));
        // Text that is not JSON gives null instead of an exception.
        assertEquals(null, RequestBuilder.initFormat("not json"));

        // Zero batch settings fall back to a batch of 5 and an interval of 5000 ms, and an idle
        // value of 40 becomes 40_000 ms, so seconds are multiplied by 1000.
        InitManager.getInstance().applyConfig(config);
        EventPipeline pipeline = EventPipeline.InstanceHolder.instance;
        assertEquals(5, pipeline.flushBulkSize);
        assertEquals(5000, pipeline.flushIntervalMs);
        assertEquals(40_000, SessionTracker.SessionTrackerHolder.INSTANCE.sessionTimeoutMs);

        // Non-zero values are used as they are: ci 2 becomes 2000 ms, and a batch size of 20 is
        // also saved in preferences under flush_bulk_size.
        InitManager.getInstance().applyConfig(RequestBuilder.initFormat("{\"evc\":{\"mn\":20,\"ci\":2}}"));
        assertEquals(20, pipeline.flushBulkSize);
        assertEquals(2000, pipeline.flushIntervalMs);
        assertEquals(20, SPUtils.getInt("flush_bulk_size", 0));
    }

    @Test
    public void storedRowsWhoseHashDoesNotMatchAreSkipped() throws Exception {
        // Each test uses its own database name, so its rows stay apart from those of the other
        // tests.
        EventDatabase store = new EventDatabase(RuntimeEnvironment.getApplication(), "rules-test");
        store.insertEvent(new JSONObject().put("eid", "kept"), 1);
        store.insertEvent(new JSONObject().put("eid", "tampered"), 1);
        SQLiteDatabase db = store.helper.getWritableDatabase();
        ContentValues changed = new ContentValues();
        // The tampered row's stored text is replaced with other JSON followed by a hash part that
        // does not match it, and the LIKE pattern selects only that row.
        changed.put("clickdata", "{\"eid\":\"changed\"}#hash#1");
        db.update("events", changed, "clickdata LIKE ?", new String[]{"%tampered%"});

        // Element 1 of the query result holds the events as JSON text, and only the untouched row
        // comes back.
        JSONArray events = new JSONArray(store.queryEvents(1, 10)[1]);
        assertEquals(1, events.length());
        assertEquals("kept", events.getJSONObject(0).getString("eid"));
    }

    @Test
    public void expiredCampaignsAreDeletedAndCounted() {
        EventDatabase store = new EventDatabase(RuntimeEnvironment.getApplication(), "campaign-test");
        SQLiteDatabase db = store.helper.getWritableDatabase();
        // Expiry times 100 and 200 are before the cutoff of 500 and 900 is after it, so two rows
        // are deleted.
        long[][] campaigns = {{1, 100}, {2, 200}, {3, 900}};
        for (long[] c : campaigns) {
            ContentValues row = new ContentValues();
            row.put("campaign_id", c[0]);
            row.put("campaign_expire", c[1]);
            db.insert("campaigns", null, row);
        }
        assertEquals(2, store.deleteExpiredCampaigns(500));
    }
}
