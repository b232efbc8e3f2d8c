/*
 * Drives the notification-permission flow end to end under Robolectric. With notifications
 * disabled, the SDK must report no permission, and a request must launch PermissionsActivity from
 * the game activity. The permission result that activity receives must then be relayed to the
 * listener through the main looper, after which the activity finishes. The same run checks that
 * opening notification settings starts the platform's app-notification settings screen, and it
 * stops the local servers at the end.
 */
package ai.solsavia.push;

import ai.solsavia.push.components.PermissionsActivity;
import ai.solsavia.sdk.EmSdk;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import testing.Servers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** P6: asking for the notification permission goes through PermissionsActivity to the listener. */
@RunWith(RobolectricTestRunner.class)
public class PermissionTest {
    @Test
    public void permissionRequestAnswersTheListener() throws Exception {
        Servers servers = new Servers();
        Activity game = Servers.startSdk().get();
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // Notifications are switched off on the shadow manager so the permission check and the
        // request below start from a known denied state.
        shadowOf(manager).setNotificationsEnabled(false);
        assertFalse(EmSdk.isNotificationPermissionGranted());

        // A one-slot array lets the lambda store the answer, because a lambda may only capture
        // effectively final locals.
        Boolean[] answer = new Boolean[1];
        EmSdk.requestNotificationPermission(false, granted -> answer[0] = granted);
        Intent prompt = shadowOf(game).getNextStartedActivity();
        assertEquals(PermissionsActivity.class.getName(), prompt.getComponent().getClassName());
        // The captured prompt intent is replayed into a real activity so that its creation runs
        // and issues the permission request checked on the next line.
        PermissionsActivity activity = Robolectric.buildActivity(PermissionsActivity.class, prompt).setup().get();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The grant is delivered straight to the activity with request code 2. Idling the main
        // looper for a second lets any delivery posted from the activity reach the listener before
        // the answer is read.
        activity.onRequestPermissionsResult(2, new String[]{Manifest.permission.POST_NOTIFICATIONS}, new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(answer[0]);
        assertTrue(activity.isFinishing());

        EmSdk.navigateNotificationSettings();
        assertEquals(android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
        servers.stop();
    }
}
