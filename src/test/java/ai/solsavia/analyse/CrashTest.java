/*
 * Checks that an uncaught exception is tracked as #app_crash with its message in
 * #app_crashed_reason, is followed by #app_exit, and is then passed on to the handler that was
 * installed before the SDK started.
 */
package ai.solsavia.analyse;

import ai.solsavia.sdk.EmSdk;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testing.Servers;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** A8: an uncaught exception is tracked as #app_crash and #app_exit, then handled as before. */
@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    @Test
    public void crashIsTrackedThenHandedToTheDefaultHandler() throws Exception {
        Throwable[] handled = new Throwable[1];
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        // Installed before the SDK starts, so the SDK's crash handler has this recorder to pass
        // crashes on to.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> handled[0] = e);
        try {
            Servers servers = new Servers();
            Servers.startSdk();
            EmSdk.enableAutoTrack(List.of(EmAnalytics.AutoTrackEventType.TRACK_CRASH, EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE));
            RuntimeException crash = new IllegalStateException("boss fight broke");
            // The current default handler is called directly instead of throwing, so the test
            // thread keeps running.
            Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);

            assertSame(crash, handled[0]);
            assertTrue(servers.event("#app_crash").getJSONObject("props").getString("#app_crashed_reason")
                    .contains("IllegalStateException: boss fight broke"));
            servers.event("#app_exit");
            servers.stop();
        } finally {
            // The earlier handler is put back even when an assert fails, so later tests are not
            // affected.
            Thread.setDefaultUncaughtExceptionHandler(previous);
        }
    }
}
