/*
 * Drives the two push services with hand-built intents under Robolectric and checks the
 * notifications they post. fcm() starts the Firebase service and reads the result at once. gcm()
 * goes through start(), which waits for the intent service to stop itself before the test reads
 * the shadow notification manager. The Firebase path keeps a single notification at id 0, while
 * GCM posts each push under its numeric notification_id, so tests look notifications up by 0 or by
 * that id. A tap is checked by sending or inspecting the notification's contentIntent and reading
 * the next activity Robolectric recorded as started.
 */
package com.elsazo.my_pet_albania.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import com.elsazo.my_pet_albania.AppTest;
import com.elsazo.my_pet_albania.FCM.MyFirebaseMessagingService;
import com.elsazo.my_pet_albania.GCM.GCMIntentService;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.activities.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Push messages become notifications whose tap opens the app. */
public class PushMessagesTest extends AppTest {

    /**
     * JUnit builds a fresh instance for each test, so these handles belong to that test's
     * application and its notification shadow, which keeps posted notifications by id.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

    @Test
    public void firebaseMessageShowsNotificationWhoseTapOpensTheApp() throws Exception {
        // The description holds backslash-escaped quotes, and the expected text shows they come
        // out as plain quotes, with zone safe_zone_2 adding the suffix " 2".
        fcm("Rex", "Left \\\"Home\\\" zone", "safe_zone_2");
        // The notification is found at id 0 even though fcm() sends notification_id 9.
        Notification n = notifications.getNotification(0);
        assertEquals("Rex", text(n, Notification.EXTRA_TITLE));
        assertEquals("Left \"Home\" zone 2", text(n, Notification.EXTRA_TEXT));
        // Sending the PendingIntent makes Robolectric record the activity it targets on the
        // application's shadow, which the next assertion reads.
        n.contentIntent.send();
        assertEquals(MainActivity.class.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void firebaseZoneSuffixesAndOneNotificationAtATime() {
        fcm("Rex", "Entered zone", "safe_zone_1");
        assertEquals("Entered zone 1", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
        // Zone "home" adds no suffix, and this second push replaces the first notification instead
        // of adding one, so exactly one remains.
        fcm("Max", "Low battery", "home");
        assertEquals(1, notifications.size());
        assertEquals("Low battery", text(notifications.getNotification(0), Notification.EXTRA_TEXT));
    }

    @Test
    public void gcmEventShowsNotificationWhoseTapOpensTheApp() {
        gcm("7", "event", "Left zone", "safe_zone_1");
        // GCM posts under the push's notification_id, here 7; the title is the message extra,
        // which gcm() always sets.
        Notification n = notifications.getNotification(7);
        assertEquals("Rex", text(n, Notification.EXTRA_TITLE));
        assertEquals("Left zone 1", text(n, Notification.EXTRA_TEXT));
        // The tap does not open an activity directly: its action notif_clicked goes back to the
        // same intent service, which then starts MainActivity with FLAG_ACTIVITY_NEW_TASK.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals("notif_clicked", tap.getAction());
        Service tapped = start(tap);
        Intent opened = shadowOf(tapped.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, opened.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    @Test
    public void gcmChatSwitchGatesAllButEventsAndIdMustBeNumeric() {
        // Index 7 of this nine-flag string is 0, which switches chat off, so a chat push and a
        // push with no notifType are both dropped while an event still shows.
        Preferences.putString(app, "notifications_settings", "111111101");
        gcm("3", "chat", "Hi", "");
        gcm("4", null, "Hi", "");
        assertEquals(0, notifications.size());
        gcm("5", "event", "Left zone", "safe_zone_2");
        assertEquals("Left zone 2", text(notifications.getNotification(5), Notification.EXTRA_TEXT));

        // With index 7 on, the chat push with id 3 shows but the one with id "x" posts nothing, so
        // the count is 2: this one plus the earlier event under id 5.
        Preferences.putString(app, "notifications_settings", "000000010");
        gcm("3", "chat", "Hi", "");
        gcm("x", "chat", "Hi", "");
        assertEquals(2, notifications.size());
        assertEquals("Hi", text(notifications.getNotification(3), Notification.EXTRA_TEXT));
    }

    private void fcm(String message, String description, String zone) {
        // Every Firebase push here is an event with notification_id 9 from a fixed sender; only
        // the title, description and zone vary.
        Intent push = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "sender")
                .putExtra("notification_id", "9").putExtra("notifType", "event")
                .putExtra("message", message).putExtra("description", description).putExtra("zoneName", zone);
        Robolectric.buildService(MyFirebaseMessagingService.class, push).create().startCommand(0, 1);
    }

    /** A push as GCM's receiver hands it to the service. */
    private void gcm(String id, String type, String description, String zone) {
        // The title is fixed, and notifType is left out entirely when type is null so that a push
        // without one can be tested.
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("notification_id", id)
                .putExtra("message", "Rex").putExtra("description", description).putExtra("zoneName", zone);
        if (type != null)
            push.putExtra("notifType", type);
        start(push);
    }

    /** Starts the intent service and waits until it has handled the intent and stopped itself. */
    private Service start(Intent intent) {
        Service service = Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1).get();
        // Without this wait a test could read the notification manager before the intent has been
        // handled.
        waitFor(() -> shadowOf(service).isStoppedBySelf());
        return service;
    }

    private static String text(Notification n, String key) {
        // A missing key makes getCharSequence return null, so this throws a NullPointerException
        // instead of returning null.
        return n.extras.getCharSequence(key).toString();
    }
}
