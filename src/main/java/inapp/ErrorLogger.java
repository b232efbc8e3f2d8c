/*
 * Appends the prefix, the message and the throwable to the caller's StringBuilder, then logs the
 * whole text as a warning.
 */
package inapp;

import ai.solsavia.common.log.DevLogKt;

public abstract class ErrorLogger {
  public static void appendAndLog(StringBuilder sb, String prefix, String msg, Throwable throwable) {
    sb.append(prefix);
    sb.append(msg);
    sb.append(throwable);
    DevLogKt.logW(sb.toString());
  }
}
