/*
 * Provides a static method, noOp, whose body is empty.
 */
package inapp;

public abstract class NoOpHelper {
  public static void noOp() {
  }
}
