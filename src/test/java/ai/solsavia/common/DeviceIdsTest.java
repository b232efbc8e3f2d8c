/*
 * Fetches the device ids off the main thread and waits for the completion callback. It then checks
 * the fields that each request body starts from, and the gaid built by RequestBuilder.
 */
package ai.solsavia.common;

import ai.solsavia.analyse.core.RequestBuilder;
import ai.solsavia.common.utils.http.BaseRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** A14: the device ids are fetched, then every request body carries them. */
@RunWith(RobolectricTestRunner.class)
public class DeviceIdsTest {
    @Test
    public void requestBodiesCarryTheDeviceIds() throws Exception {
        Servers servers = new Servers();
        AtomicBoolean called = new AtomicBoolean();
        // prepareIds runs on its own thread here; the callback is a Kotlin function type, so the
        // lambda returns Unit.INSTANCE.
        new Thread(() -> DeviceIdsManager.prepareIds(RuntimeEnvironment.getApplication(), () -> {
            called.set(true);
            return Unit.INSTANCE;
        })).start();
        Servers.await(called::get);
        // Once the callback has run, the manager must report the ids as ready.
        assertTrue(DeviceIdsManager.isReady());

        JSONObject base = BaseRequest.baseRequestFields();
        // Only non-emptiness is checked for uid and oaid, since their values are generated.
        assertFalse(base.getString("uid").isEmpty());
        assertFalse(base.getString("oaid").isEmpty());
        assertEquals("org.cocos2dx.javascript", base.getString("bundle"));
        assertEquals(1, base.getInt("os"));
        assertTrue(base.has("contype"));
        assertTrue(base.has("session"));
        // gaid is read from RequestBuilder's fields, not from baseRequestFields, and must equal
        // the value the test servers define.
        assertEquals(Servers.GAID, RequestBuilder.buildBaseRequestFields().getString("gaid"));
        servers.stop();
    }
}
