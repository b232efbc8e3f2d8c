/*
 * Follows app foreground and background changes through LifecycleManager, measuring the last
 * foreground stretch in elapsed-realtime milliseconds. When the app returns after more than
 * sessionTimeoutMs in the background, sessionId is replaced with a new UUID. sessionId starts as
 * null and is only assigned after such a timeout. Every change is pushed to the registered
 * listeners. The subscription is made in the constructor, so the holder's singleton starts
 * listening when it is first accessed.
 */
package inapp;

import ai.solsavia.common.LifecycleManager;
import ai.solsavia.common.OnAppStatusChangedListener;
import ai.solsavia.common.log.DevLogKt;

import android.app.Activity;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class SessionTracker {

    public long backgroundStartTime = 0;
    public long foregroundStartTime = 0;
    /**
     * 30 seconds in elapsed-realtime milliseconds.
     */
    public long sessionTimeoutMs = 30_000;
    public long sessionDuration = 0;
    public String sessionId;
    public final List<SessionListener> listeners = new ArrayList<>();
    public interface SessionListener {
        void onSessionUpdated(String sessionId, boolean isForeground, boolean isColdStart, long duration);
    }
    public static abstract class SessionTrackerHolder {
        public static final SessionTracker INSTANCE = new SessionTracker();
    }
    public SessionTracker() {
        LifecycleManager.addOnAppStatusChangedListener(new OnAppStatusChangedListener() {
            @Override
            public void onForeground(Activity activity, boolean coldStart) {
                DevLogKt.logD("n0 onForeground: " + activity);
                // A value of 0 means no background period has been recorded, so the first
                // foreground call skips the timeout check.
                if (backgroundStartTime > 0) {
                    // For example, going to the background at 10000 and returning at 45000 gives
                    // 35000, which is over 30000, so a new id is made; returning at 40000 gives
                    // exactly 30000 and keeps the id.
                    long timeSpentInBackground = SystemClock.elapsedRealtime() - backgroundStartTime;
                    // a long stay in the background starts a new session
                    if (timeSpentInBackground > sessionTimeoutMs) {
                        sessionId = UUID.randomUUID().toString();
                    }
                    backgroundStartTime = 0;
                }
                
                // Only the first foreground call after a background period sets the start time, so
                // repeated foreground calls do not shorten the measured duration.
                if (foregroundStartTime == 0) {
                    foregroundStartTime = SystemClock.elapsedRealtime();
                }
                
                notifyListeners(true, coldStart);
            }
            
            @Override
            public void onBackground(Activity activity, boolean destroyed) {
                DevLogKt.logD("n0 onBackground: " + activity);
                backgroundStartTime = SystemClock.elapsedRealtime();
                // The duration is measured from the foreground start to now, and the start is then
                // cleared for the next stretch.
                sessionDuration = backgroundStartTime - foregroundStartTime;
                foregroundStartTime = 0;
                
                // The destroyed flag is passed in the isColdStart position.
                notifyListeners(false, destroyed);
            }
        });
    }
    
    
    
    public void notifyListeners(boolean isForeground, boolean isColdStart) {
        // Listeners are called in list order with the current id and the last measured duration; a
        // foreground call therefore passes the duration of the previous stretch.
        for (SessionListener listener : listeners) {
            if (listener != null) {
                listener.onSessionUpdated(sessionId, isForeground, isColdStart, sessionDuration);
            }
        }
    }
}
