/*
 * Listeners get the crash as one stack-trace string. Each listener's exception is caught and
 * logged, so later listeners and the previous handler still run.
 */
package inapp;

import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The uncaught-exception handler: tells each listener the crash's stack text, then hands the
 * exception on to the handler that was there before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    public static final String TAG = CrashHandler.class.getSimpleName() + ": ";
    /**
     * Copy-on-write, so listeners may be added from other threads while a crash is being reported.
     */
    public final List<CrashListener> listeners = new CopyOnWriteArrayList<>();
    public final AtomicBoolean registered = new AtomicBoolean(false);
    /**
     * When this is null, the crash is not passed on after the listeners run.
     */
    public Thread.UncaughtExceptionHandler defaultHandler;

    public interface CrashListener {
        void onAppCrash(String msg);
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        String stack = Log.getStackTraceString(throwable);
        for (CrashListener listener : listeners) {
            try {
                listener.onAppCrash(stack);
            } catch (Throwable e) {
                ErrorLogUtils.logError(e, new StringBuilder(TAG).append("crash listener failed: "));
            }
        }
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, throwable);
        }
    }

    /**
     * The holder is initialized on first access, so one shared instance exists.
     */
    public abstract static class InstanceHolder {
        public static final CrashHandler instance = new CrashHandler();
    }
}
