/*
 * Creates an Android NotificationChannel by passing the id, name and importance straight to its
 * constructor.
 */
package inapp;

import android.app.NotificationChannel;

public abstract class NotificationChannelFactory {
  public static NotificationChannel createNotificationChannel(String id, CharSequence name, int importance) {
    return new NotificationChannel(id, name, importance);
  }
}
