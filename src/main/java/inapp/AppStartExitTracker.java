/*
 * Turns SessionTracker start and end callbacks into #app_start and #app_exit events, and only does
 * so while lifecycle auto-tracking is on. The exit branch stores a fresh EventTimer in session,
 * and the next start branch reads that timer's startTime to add #background_duration. An exit
 * therefore has to come before a start for that property to appear. registerListener must be
 * called for the shared instance to receive any callbacks.
 */
package inapp;

import ai.solsavia.analyse.EmAnalytics;
import ai.solsavia.analyse.core.AnalyseManager;
import ai.solsavia.common.log.SLogKt;

import android.os.SystemClock;
import android.text.TextUtils;

import org.json.JSONObject;

public class AppStartExitTracker implements SessionTracker.SessionListener {

    public static final String logTag = AppStartExitTracker.class.getSimpleName() + ": ";

    /**
     * Null until the first tracked exit. Each exit replaces it, and the following start reads it.
     */
    public EventTimer session;
    /**
     * Set to true on each tracked start. Nothing in this class resets it.
     */
    public boolean appStarted = false;

    @Override
    public void onSessionUpdated(String sessionId, boolean appStart, boolean isFromBackground, long duration) {

        // 当App启动时
        if (appStart) {
            if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                SLogKt.sLogD(logTag + "track AppStart ignored, return");
                return;
            }
            appStarted = true;
            JSONObject props = new JSONObject();
            try {
                if (session != null) {
                    // Subtracts the timer's startTime from elapsedRealtime and converts the
                    // difference with TimeUtils.roundSeconds. A result of zero or less is left out
                    // of the event.
                    float backgroundDuration = TimeUtils.roundSeconds(SystemClock.elapsedRealtime() - session.startTime);
                    if (backgroundDuration > 0) {
                        props.put("#background_duration", backgroundDuration);
                    }
                }
                // Present on every tracked start: 1 when the session resumed from background, 0
                // otherwise.
                props.put("#resume_from_background", isFromBackground ? 1 : 0);

                String startReason = AppLaunchUtils.buildLaunchData();
                if (!TextUtils.isEmpty(startReason)) {
                    props.put("#start_reason", startReason);
                }
            } catch (Throwable e) {
            }
            // If filling props throws, the error is swallowed and the event is still sent with
            // whatever keys were added before the failure.
            AnalyseManager.getInstance()
                    .trackInternal("#app_start", props);

        } else {
            if (!AnalyseManager.getInstance().isAutoTrackEventType(EmAnalytics.AutoTrackEventType.TRACK_LIFECYCLE)) {
                SLogKt.sLogD(logTag + "track AppEnd ignored, return");
                return;
            }
            long sum = duration;
            // This new timer marks the exit moment that the next start measures from.
            session = new EventTimer();

            JSONObject preProps = new JSONObject();
            try {
                // The session length from the tracker is rounded to seconds. A result of 0 or less
                // leaves #duration out of the exit event.
                float sumS = TimeUtils.roundSeconds(sum);
                if (sumS > 0) {
                    preProps.put("#duration", sumS);
                }
            } catch (Throwable e) {
            }
            AnalyseManager.getInstance().trackInternal("#app_exit", preProps);
            // Asks the manager to flush queued events right after the exit event is tracked.
            AnalyseManager.getInstance().flush();
        }
    }

    public void registerListener() {
        SessionTracker sessionTracker = SessionTracker.SessionTrackerHolder.INSTANCE;
        // Adds this instance to the listeners collection of the single SessionTracker kept by its
        // holder.
        sessionTracker.listeners.add(this);
    }

    /**
     * Holder idiom: the JVM creates the instance lazily, once, on the first call to getInstance.
     */
    public abstract static class SingletonHolder {
        public final static AppStartExitTracker instance = new AppStartExitTracker();
    }

    public static AppStartExitTracker getInstance() {
        return SingletonHolder.instance;
    }

}
