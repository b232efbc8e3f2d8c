package ai.solsavia.common.utils

import android.os.Looper
import androidx.annotation.Keep
import inapp.ExecutorHolder
import java.util.concurrent.TimeUnit

@Keep
class ExecutorUtils private constructor() {
    @Keep
    companion object {
        /**
         * Forwards to the shared executor when available.
         */
        @JvmStatic
        fun execute(command: Runnable?): Unit? {
            // A null result means no executor is set and the command was not run.
            return ExecutorHolder.executor?.execute(command)
        }

        /**
         * Returns true if running on the main UI thread.
         */
        @JvmStatic
        fun isMainThread(): Boolean =
            Looper.getMainLooper().thread == Thread.currentThread()

        /**
         * Runs a runnable on the main thread with a delay.
         */
        @JvmStatic
        fun postDelayed(runnable: Runnable, delay: Long) {
            // The delay is in milliseconds and measured on the main thread's handler.
            ExecutorHolder.mainHandler.postDelayed(runnable, delay)
        }

        /**
         * Removes a pending runnable from the main thread.
         */
        @JvmStatic
        fun removeRunnable(runnable: Runnable?) {
            // removeCallbacks removes every pending post of this same Runnable instance. A null
            // argument is ignored.
            if (runnable != null) {
                ExecutorHolder.mainHandler.removeCallbacks(runnable)
            }
        }

        /**
         * Runs the given block on the main/UI thread immediately or posts it if necessary.
         *
         * @param runnable The action to execute on the UI thread.
         */
        @JvmStatic
        fun runOnUiThread(runnable: Runnable) {
            val handler = ExecutorHolder.mainHandler
            // On the main thread the runnable has finished before this returns. From any other
            // thread it runs later.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                runnable.run()
            } else {
                handler.post(runnable)
            }
        }

        /**
         * Schedules a command to run after the given delay on the shared executor.
         */
        @JvmStatic
        fun schedule(command: Runnable?, delay: Long, timeUnit: TimeUnit) {
            // Does nothing when no executor is set. The returned future is discarded, so the task
            // cannot be cancelled through this class.
            ExecutorHolder.executor?.schedule(command, delay, timeUnit)
        }

        /**
         * Schedules a periodic command to run at a fixed rate on the shared executor.
         */
        @JvmStatic
        fun scheduleAtFixedRate(
            command: Runnable?,
            initialDelay: Long,
            period: Long,
            timeUnit: TimeUnit
        ) {
            // Does nothing without an executor. The discarded future leaves no way to stop the
            // repetition here.
            ExecutorHolder.executor?.scheduleAtFixedRate(
                command, initialDelay, period, timeUnit
            )
        }

        /**
         * Schedules a periodic command with a delay between executions on the shared executor.
         */
        @JvmStatic
        fun scheduleWithFixedDelay(
            command: Runnable?,
            initialDelay: Long,
            delay: Long,
            timeUnit: TimeUnit
        ) {
            // Each run starts the given delay after the previous one ends. Does nothing without an
            // executor.
            ExecutorHolder.executor?.scheduleWithFixedDelay(
                command, initialDelay, delay, timeUnit
            )
        }
    }
}
