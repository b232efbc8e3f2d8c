package inapp;

import ai.solsavia.common.log.DevLogKt;

public abstract class ErrorLogUtils {

    /**
     * 记录错误日志的工具方法
     * 该方法将异常信息与StringBuilder拼接后进行日志记录
     *
     * @param e        待记录的异常对象，用于获取异常信息
     * @param strBuilder 用于构建日志信息的StringBuilder对象
     */
    public static void logError(Throwable e, StringBuilder strBuilder) {
        // Appends to the caller's builder; a null message is appended as "null".
        strBuilder.append(e.getMessage());
        DevLogKt.logW(strBuilder.toString());
    }
}
