/*
 * Declares a one-method callback that receives a single object argument named fragment.
 */
package inapp;

public interface ObjectCallback {
  void accept(Object fragment);
}
