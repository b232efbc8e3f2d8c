package inapp

import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicInteger

abstract class ActionHolder {

    companion object ActionQueue {
        private val LOCK = Any()
        val counter = AtomicInteger(0)

        /**
         * 线程安全的队列
         */
        val actions: CopyOnWriteArrayList<() -> Unit> by lazy {
            CopyOnWriteArrayList()
        }

        // Queued actions only run once flush has been called at least twice
        fun flush() {
            synchronized(LOCK) {
                counter.incrementAndGet()
                // Every flush from the second one on runs the queued actions in insertion order and
                // removes each one it ran, so an action added meanwhile waits for the next flush.
                if (counter.get() >= 2 && !actions.isEmpty()) {
                    actions.forEach {
                        it.invoke()
                        actions.remove(it)
                    }
                }
            }
        }
    }
}
