/*
 * Holds process-wide threading helpers: a handler for posting work to the main thread, a scheduled
 * pool with five core threads, and a rejection hook that logs before dropping the task.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public abstract class ExecutorHolder {
    public static final Lock lock = new Lock();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());
    public static ThreadPoolExecutor.DiscardPolicy discardPolicy = new ThreadPoolExecutor.DiscardPolicy();
    public static ScheduledThreadPoolExecutor executor;

    static {
        ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(5);
        scheduler.setKeepAliveTime(30, TimeUnit.SECONDS);
        scheduler.setMaximumPoolSize(100);
        // Rejected tasks, such as those submitted after shutdown, are logged and then discarded,
        // so no exception reaches the caller.
        scheduler.setRejectedExecutionHandler(ExecutorHolder::onTaskRejected);
        executor = scheduler;
    }

    public static final void onTaskRejected(Runnable r, ThreadPoolExecutor e) {
        DevLogKt.logW("Executor Rejected");
        if (discardPolicy != null) {
            discardPolicy.rejectedExecution(r, e);
        }
    }

    /**
     * Carries no state; its single shared instance in lock serves only as an object identity.
     */
    public static final class Lock {}
}
