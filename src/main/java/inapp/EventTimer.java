package inapp;

import android.os.SystemClock;

/**
 * Marks when timing of an event or a session started, on the elapsed-realtime clock.
 */
public final class EventTimer {
    public final long startTime = SystemClock.elapsedRealtime();
}
