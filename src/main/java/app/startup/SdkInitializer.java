/*
 * Static entry point that forwards to one shared SdkInitializerImpl, always passing the
 * application context taken from the given context.
 */
package app.startup;

import android.content.Context;

public abstract class SdkInitializer {
    private static SdkInitializerImpl starter = new SdkInitializerImpl();

    public static void initialize(Context context) {
        starter.start(context.getApplicationContext());
    }

    public static boolean isInitialized() {
        return starter.isInitialized();
    }
}
