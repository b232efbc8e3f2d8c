package ai.solsavia.analyse.util;

import ai.solsavia.common.log.DevLogKt;

/**
 * 自定义线程
 * 记录线程中的异常
 *
 */
public class NamedThread extends Thread {

    /**
     * 自定义线程
     *
     * @param runnable
     *            扩展了 Runnable 类的实例
     * @param name
     *            线程名称
     */
    public NamedThread(Runnable runnable, String name) {
        super(runnable, name);
    }

    @Override
    public void run() {
        // Throwables from the task are logged and swallowed, so the thread ends normally. The
        // throwable itself is not written to the log.
        try {
            super.run();
        } catch (Throwable ex) {
            DevLogKt.logE(SingleThreadUtils.TAG.concat(" Request threw uncaught throwable"));
        }
    }

}
