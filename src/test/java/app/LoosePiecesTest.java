/*
 * Exercises four small helpers without servers. ProgressionUtils finds the last element of an
 * arithmetic progression within a bound, and SdkInitializer starts its components once and rejects
 * a context without an application. ScarSignalProvider passes signals or errors to a
 * SignalCallback and maps formats, and SignalStrings joins two strings. The once-only check reads
 * public start counters on StateManager, ScreenMonitor and DeviceInfo, so it depends on those
 * counters being at zero before this test initializes.
 */
package app;

import android.content.Context;
import android.content.ContextWrapper;

import app.ads.signal.ScarSignalProvider;
import app.math.ProgressionUtils;
import app.startup.SdkInitializer;
import app.startup.SignalStrings;

import collector.SignalCallback;
import collector.SignalFactory;
import com.google.android.gms.ads.AdFormat;
import core.ScreenMonitor;
import core.StateManager;
import format.ScarAdFormat;
import util.DeviceInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class LoosePiecesTest {

    /** L1: the last element of a progression within a range, either way; step 0 refused. */
    @Test
    public void progressionsStopAtTheirLastElementInRange() {
        // Stepping by 3 from 0, the elements up to 10 are 0, 3, 6 and 9, giving 9. Stepping by -3
        // from 1 down to -10, they are 1, -2, -5 and -8, giving -8.
        assertEquals(9, ProgressionUtils.lastIntInRange(0, 10, 3));
        assertEquals(-8, ProgressionUtils.lastIntInRange(1, -10, -3));
        // Start 5 already lies past end 2 for a positive step, and the expected result is 2, the
        // end itself.
        assertEquals(2, ProgressionUtils.lastIntInRange(5, 2, 4));
        // Long variant: 1 plus nine steps of 1,000,000,000 is 9,000,000,001, the last element not
        // above 10,000,000,000. These values exceed the int range.
        assertEquals(9_000_000_001L, ProgressionUtils.lastLongInRange(1, 10_000_000_000L, 1_000_000_000L));
        // A step of 0 would never advance, and both variants must reject it with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> ProgressionUtils.lastIntInRange(0, 10, 0));
        assertThrows(IllegalArgumentException.class, () -> ProgressionUtils.lastLongInRange(0, 10, 0));
    }

    /** L2: every component starts once; a context without an application is refused. */
    @Test
    public void initializerStartsEachComponentOnce() {
        // getApplicationContext returns null, so initialize receives no application context. The
        // rejection must also leave isInitialized false.
        Context noApplication = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public Context getApplicationContext() {
                return null;
            }
        };
        IllegalArgumentException refused = assertThrows(IllegalArgumentException.class, () -> SdkInitializer.initialize(noApplication));
        assertEquals("Application Context cannot be null", refused.getMessage());
        assertFalse(SdkInitializer.isInitialized());

        // A second initialize call must start nothing more: each counter stays at 1.
        SdkInitializer.initialize(RuntimeEnvironment.getApplication());
        SdkInitializer.initialize(RuntimeEnvironment.getApplication());
        assertTrue(SdkInitializer.isInitialized());
        assertEquals(1, StateManager.getInstance().starts);
        assertEquals(1, ScreenMonitor.getInstance().starts);
        assertEquals(1, DeviceInfo.starts);
    }

    /** L3: the query signal reaches the callback under its placement; without one, the error does. */
    @Test
    public void signalsReachTheCallback() {
        // Slots 0 and 1 receive the placement and the signal from onSignalsCollected, and slot 2
        // receives the error from onSignalsCollectionFailed.
        String[] got = new String[3];
        SignalCallback callback = new SignalCallback() {
            public void onSignalsCollected(String placementId, String signal) {
                got[0] = placementId;
                got[1] = signal;
            }

            public void onSignalsCollectionFailed(String errorMessage) {
                got[2] = errorMessage;
            }
        };
        SignalFactory factory = new SignalFactory();
        ScarSignalProvider provider = new ScarSignalProvider(factory);
        // The signal is expected to start with the format name REWARDED followed by a colon, and
        // the factory must keep its query info under the placement id.
        provider.collectSignal(RuntimeEnvironment.getApplication(), "placement-7", ScarAdFormat.REWARDED, null, callback);
        assertEquals("placement-7", got[0]);
        assertTrue(got[1].startsWith("REWARDED:"));
        assertTrue(factory.queryInfos.containsKey("placement-7"));

        // Without a placement, collection fails, and the error message must reach
        // onSignalsCollectionFailed.
        provider.collectSignalWithoutPlacement(RuntimeEnvironment.getApplication(), ScarAdFormat.BANNER, null, callback);
        assertEquals("GMA v2000 - SCAR signal retrieval without a placementId not relevant", got[2]);
        // toAdFormat maps the SDK's format enum to the ads library's AdFormat of the same name.
        assertEquals(AdFormat.INTERSTITIAL, provider.toAdFormat(ScarAdFormat.INTERSTITIAL));
        assertEquals(AdFormat.BANNER, provider.toAdFormat(ScarAdFormat.BANNER));
    }

    /** L4: prefix and suffix joined in order. */
    @Test
    public void signalStringsCombineInOrder() {
        // combine concatenates the prefix and then the suffix, with no separator.
        assertEquals("scar:v2", SignalStrings.combine("scar:", "v2"));
    }
}
