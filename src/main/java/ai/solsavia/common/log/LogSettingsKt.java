/*
 * Static accessors over DebugLog: the getters ask DebugLog.checker whether normal and developer
 * debug output are on, and the setters write the forceDebug and debugOverride flags.
 */
package ai.solsavia.common.log;

import androidx.annotation.Keep;

import inapp.DebugLog;

public final class LogSettingsKt {
    @Keep
    public static final boolean isDebugEnabled() {
        return DebugLog.checker.isEnabled();
    }

    @Keep
    public static final boolean isDevDebugEnabled() {
        return DebugLog.checker.isDevEnabled();
    }

    @Keep
    public static final void setDebugEnabled(boolean enabled) {
        DebugLog.forceDebug = enabled;
    }

    @Keep
    public static final void setSuDebug(boolean debugOverride) {
        DebugLog.debugOverride = debugOverride;
    }
}
