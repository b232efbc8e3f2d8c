/*
 * Runs the SDK's one-time startup. start checks the context, and only on the first call marks
 * itself initialized and then initializes each core component in the fixed order below. Later
 * calls return after the context check.
 */
package app.startup;

import android.content.Context;

import core.EventDispatcher;
import core.ListenerRegistry;
import core.ScreenMonitor;
import core.SessionRegistry;
import core.StateManager;

import util.Checks;
import util.DeviceInfo;
import util.DisplayInfo;
import util.EnvironmentInfo;

public class SdkInitializerImpl {
    private boolean initialized;

    private void checkContext(Context context) {
        Checks.checkNotNull(context, "Application Context cannot be null");
    }

    void start(Context context) {
        checkContext(context);
        if (!isInitialized()) {
            // The flag is set before the component inits, so a call made while they run, or after
            // one of them throws, does not start the sequence again.
            setInitialized(true);

            StateManager.getInstance().init(context);
            SessionRegistry.getInstance().init(context);
            DeviceInfo.init(context);
            DisplayInfo.init(context);
            EnvironmentInfo.init(context);
            ListenerRegistry.getInstance().init(context);
            EventDispatcher.getInstance().init(context);
            ScreenMonitor.getInstance().init(context);
        }
    }

    void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    boolean isInitialized() {
        return initialized;
    }
}
