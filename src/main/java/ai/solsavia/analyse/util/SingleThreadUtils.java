/*
 * Hands out shared thread pools cached by thread count (type) and priority, building each one on
 * first request. getPoolByTypeAndPriority looks up or creates the pool through
 * ManagedThreadPool.createPool. That pairs a BoundedTaskQueue with a NamedThreadFactory whose
 * NamedThread workers log anything a task throws. ManagedThreadPool counts tasks between execute
 * and afterExecute, drops submissions after shutdown, and pushes rejected tasks straight onto its
 * queue.
 */
package ai.solsavia.analyse.util;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * 线程池
 *
 */
@Keep
public class SingleThreadUtils {

    /**
     * Package-visible so NamedThread can prefix its error log with it.
     */
    static final String TAG = "SingleThreadUtils";

    /**
     * 定义为类型为负数时为单线程
     */
    private static final byte TYPE_SINGLE = -1;

    /**
     * Map<类型,Map<优先级,线程池>>
     */
    private static final Map<Integer, Map<Integer, ExecutorService>> TYPE_PRIORITY_POOLS =
            new HashMap<Integer, Map<Integer, ExecutorService>>();

    private SingleThreadUtils() {
    }

    /**
     * Obtain the ExecutorService of the specified type and priority
     *
     * @param type     使用{@link #TYPE_SINGLE}为单一线程，其他均为固定创建线程数量的线程池
     * @param priority 线程优先级，取值同 {@link Thread#setPriority(int)}
     * @return 已创建好的线程池.
     */
    private static ExecutorService getPoolByTypeAndPriority(int type, int priority) {
        // The outer HashMap is not thread-safe, so the whole lookup-or-create runs under its lock,
        // which also stops two callers from each building a pool for the same key. Pools are never
        // removed, so the same type and priority always get the same instance.
        synchronized (TYPE_PRIORITY_POOLS) {
            ExecutorService pool = null;
            Map<Integer, ExecutorService> priorityPool = TYPE_PRIORITY_POOLS.get(type);
            if (priorityPool == null) {
                priorityPool = new ConcurrentHashMap<Integer, ExecutorService>();
                pool = ManagedThreadPool.createPool(type, priority);
                priorityPool.put(priority, pool);
                TYPE_PRIORITY_POOLS.put(type, priorityPool);
            } else {
                pool = priorityPool.get(priority);
                if (pool == null) {
                    pool = ManagedThreadPool.createPool(type, priority);
                    priorityPool.put(priority, pool);
                }
            }
            return pool;
        }
    }

    /**
     * 获得单一线程池
     *
     * @return 单一线程池
     */
    public static ExecutorService getSinglePool() {
        // Type -1 at normal priority gives one worker thread shared by every caller, so tasks run
        // one at a time in submission order.
        return getPoolByTypeAndPriority(TYPE_SINGLE, Thread.NORM_PRIORITY);
    }

    /**
     * Extends AtomicLong to use itself as this factory's thread counter, while poolNumber counts
     * factories across all pools. The first factory named single yields threads named
     * single-pool-1-thread-0, then -1, and so on.
     */
    public static final class NamedThreadFactory extends AtomicLong implements
            ThreadFactory {
        public static final AtomicInteger poolNumber = new AtomicInteger(1);
        public final String namePrefix;
        public final int priority;
        public final boolean daemon;

        /**
         * @param name     线程名称
         * @param priority 线程优先级
         * @param daemon   是否后台运行
         */
        public NamedThreadFactory(String name, int priority, boolean daemon) {
            namePrefix = name + "-pool-" + poolNumber.getAndIncrement()
                    + "-thread-";
            this.priority = priority;
            this.daemon = daemon;
        }

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new NamedThread(runnable, namePrefix
                    + getAndIncrement());
            // Daemon flag and priority are set on each thread, overriding the values a new Thread
            // inherits from the thread that creates it.
            thread.setDaemon(daemon);
            thread.setPriority(priority);
            return thread;
        }
    }

    public static final class BoundedTaskQueue extends LinkedBlockingQueue<Runnable> {

        public int capacity = Integer.MAX_VALUE;
        public volatile ManagedThreadPool pool;

        public static ManagedThreadPool attachPool(BoundedTaskQueue queue,
                                                   ManagedThreadPool pool) {
            queue.pool = pool;
            return pool;
        }

        /**
         * Returning false makes ThreadPoolExecutor try to start an extra thread instead of
         * queueing. This happens only when size has reached capacity and the pool is below its
         * maximum. capacity defaults to Integer.MAX_VALUE and pool is null until attachPool, so in
         * other cases the task is enqueued normally.
         */
        @Override
        public boolean offer(Runnable task) {
            if (capacity <= size() && pool != null
                    && pool.getPoolSize() < pool.getMaximumPoolSize()) {
                return false;
            }
            return super.offer(task);
        }
    }

    public static final class ManagedThreadPool extends ThreadPoolExecutor {
        public final AtomicInteger pendingCount;
        public final BoundedTaskQueue taskQueue;

        /**
         * 创建线程池
         *
         * @param type     线程数量
         * @param priority 线程优先级
         */
        public static ExecutorService createPool(int type, int priority) {
            // -1 means one thread; any other value is used directly as core and maximum size, so 4
            // gives four threads. Zero or a negative value other than -1 makes the
            // ThreadPoolExecutor constructor throw IllegalArgumentException.
            if (type == TYPE_SINGLE) {
                return new ManagedThreadPool(1, 1, 0, TimeUnit.MILLISECONDS,
                        new BoundedTaskQueue(), new NamedThreadFactory("single",
                        priority, false));
            }
            return new ManagedThreadPool(type, type, 0, TimeUnit.MILLISECONDS,
                    new BoundedTaskQueue(), new NamedThreadFactory("fixed("
                    + type + ")", priority, false));
        }

        public ManagedThreadPool(int corePoolSize, int maximumPoolSize,
                                 long keepAliveTime, TimeUnit unit, BoundedTaskQueue workQueue,
                                 ThreadFactory threadFactory) {
            super(corePoolSize, maximumPoolSize, keepAliveTime, unit,
                    workQueue, threadFactory);
            pendingCount = new AtomicInteger();
            // Linked after super() so the queue's offer can check this pool's size.
            BoundedTaskQueue.attachPool(workQueue, this);
            taskQueue = workQueue;
        }

        @Override
        public void afterExecute(Runnable r, Throwable t) {
            // Balances the increment in execute once a worker finishes the task, whether the task
            // completed or threw.
            pendingCount.decrementAndGet();
            super.afterExecute(r, t);
        }

        @Override
        public void execute(Runnable command) {
            // After shutdown, tasks are dropped silently instead of reaching the rejection
            // handler.
            if (isShutdown()) {
                return;
            }
            pendingCount.incrementAndGet();
            try {
                super.execute(command);
            } catch (RejectedExecutionException e) {
                // A rejected task is placed directly on the queue and pendingCount stays raised;
                // afterExecute lowers it if a worker later runs the task.
                taskQueue.offer(command);
            } catch (Throwable e) {
                // Any other failure undoes the increment.
                pendingCount.decrementAndGet();
            }
        }
    }
}
