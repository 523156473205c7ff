/*
 * Receives push message intents on a worker thread, turns them into status-bar notifications, and
 * also handles taps on those notifications. onHandleIntent reads the extras. When the action does
 * not contain "notif_click", the message becomes a notification: generateNotification handles type
 * "event", and generateChatNotification handles any other type, but only when the user's chat
 * setting allows it. Both builders create a PendingIntent that starts this same service with
 * action "notif_clicked", so a tap comes back into onHandleIntent and opens MainActivity. The
 * static showNotification posts each notification under the message's numeric id.
 */
package com.elsazo.my_pet_albania.GCM;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.activities.MainActivity;

public class GCMIntentService extends IntentService {

    /**
     * Passed to the IntentService constructor, which uses it as the name of the worker thread.
     */
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private static final String LOG_TAG = "GCMIntentService";


    public GCMIntentService() {
        super(SENDER_ID);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // May be null; the reads below are inside the try, and the null check further down skips
        // the whole dispatch.
        Bundle extras = intent.getExtras();

        String action = intent.getAction();
        Context context = getApplicationContext();

        // extract extras
        String notificationId = "";
        // This value survives only when extras is null, because the first getString then throws
        // before anything is overwritten; with extras present, a missing notifType becomes
        // "custom".
        String notificationType = "no=type";
        String description = "";
        String message = "";
        String data_args = "";
        String zoneName = "";

        try {
            // No default here, so a missing id stays null; Integer.parseInt(null) throws
            // NumberFormatException, so showNotification logs it and posts nothing.
            notificationId = extras.getString("notification_id");
            notificationType = extras.getString("notifType", "custom");
            description = extras.getString("description", "");
            data_args = extras.getString("data_args", "");
            message = extras.getString("message", "");
            zoneName = extras.getString("zoneName", "");
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e(LOG_TAG, "extras= " + extras + " description " + description + " data_args" + data_args + " notificationType=" + notificationType);
        Log.i(LOG_TAG, "notificationId: " + notificationId);


        if (extras != null) {
            // Taps come back with action "notif_clicked", which contains "notif_click"; every
            // other action is treated as a new incoming message.
            if (!action.contains("notif_click")) {
                //in this case we are inserting notification to the notification bar
                Log.e(LOG_TAG, "notifiactions 3");
                // Tags the text with the zone number, e.g. description "Out" with zone
                // "safe_zone_2" becomes "Out 2"; other zone names leave it unchanged.
                if (zoneName.equals("safe_zone_1")){
                    description+=" 1";
                }else if (zoneName.equals("safe_zone_2")){
                   description+=" 2";
                }

                if (notificationType.equals("event")) {
                    Log.e(LOG_TAG, "notifiactions 4");
                    generateNotification(context, message, description, notificationId);
                } else {
                    Log.e(LOG_TAG, "notifiactions 5");
                    // Settings are a string of '0'/'1' flags, and the default enables all nine.
                    String notificationSettings = Preferences.getString(this, "notifications_settings", "111111111");
                    Log.i(LOG_TAG, "notifications " + notificationSettings);

                    char statusChat = '1';
                    try {
                        // Index 7 is the chat flag: "111111101" gives '0' and suppresses the
                        // notification; a stored string shorter than eight characters throws and
                        // falls back to '1'.
                        statusChat = notificationSettings.charAt(7);
                    } catch (Exception e) {
                        statusChat = '1';
                    }
                    Log.i(LOG_TAG, "status chat " + statusChat);

                    if (statusChat == '1')
                        generateChatNotification(context, message, description, notificationId);
                    Log.e(LOG_TAG, "new message in chat");
                }
            } else {
                //this is the case when there was a click in the notification.
                Log.e(LOG_TAG, "notifiactions 1");
                // Replaced in both branches below; both open MainActivity single-top in a new
                // task, and the new-task flag is required because the start comes from a service
                // context, not an activity.
                Intent i = new Intent();

                if (notificationType.equals("chat")) {
                    Log.e(LOG_TAG, "notifiactions 2");
                    Log.i(LOG_TAG, "Notification clicked - offer");

                    i = new Intent(context, MainActivity.class);

                    // Only chat taps carry the "type" extra; other types start MainActivity with
                    // no extras.
                    i.putExtra("type", "chat");
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                } else {
                    //any other notification type opens the main screen

                    Log.e(LOG_TAG, "notifiactions clicked type " + notificationType);
                    i = new Intent(context, MainActivity.class);
                    i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                try {
                    // A failed start is only logged; the tap then does nothing visible.
                    context.startActivity(i);
                } catch (Exception e) {
                    Log.e(LOG_TAG, "exception occured " + e.toString());
                }
            }
        }
    }

    /**
     * Posts an auto-cancelling notification whose tap re-enters this service tagged "chat", with
     * the message as title and the description as text.
     */
    private void generateChatNotification(Context context, String title, String text, String notificationId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent i = new Intent(context, GCMIntentService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("notif_clicked");
        i.putExtra("notifType", "chat");
        i.putExtra("notification_id", notificationId);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Using the current time as the request code makes each PendingIntent distinct, so a later
        // notification does not replace an earlier one's tap extras; FLAG_CANCEL_CURRENT drops any
        // existing match first.
        PendingIntent pi = PendingIntent.getService(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_CANCEL_CURRENT);
        showNotification(context, notificationId, title, text, pi, true, false);

    }

    /**
     * Same as generateChatNotification, but tags the tap as "custom", so the tap opens
     * MainActivity without the chat extra.
     */
    private void generateNotification(Context context, String title, String text, String notificationId) {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        Intent i = new Intent(context, GCMIntentService.class);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.setAction("notif_clicked");
        i.putExtra("notifType", "custom");
        i.putExtra("notification_id", notificationId);
        i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pi = PendingIntent.getService(context, (int) System.currentTimeMillis(), i, PendingIntent.FLAG_CANCEL_CURRENT);
        showNotification(context, notificationId, title, text, pi, true, false);

    }


    /**
     * Builds a big-text notification with the default notification sound and the given tap intent;
     * canBeRemoveable sets auto-cancel on tap and isOnGoind makes it ongoing. The vibrate pattern
     * alternates off/on durations in milliseconds, starting with a wait: 1 s pause, 1 s buzz, 1 s
     * pause, 1 s buzz, 1 s pause.
     */
    public static void showNotification(Context context, String notifcationID, String title, String descr, PendingIntent pi, boolean canBeRemoveable, boolean isOnGoind) {

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getNotificationIcon())
                .setAutoCancel(canBeRemoveable)
                .setOngoing(isOnGoind)
                .setContentTitle(title)
                .setContentText(descr)
                .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                .setStyle(new NotificationCompat.BigTextStyle()
                        .setBigContentTitle(title)
                        .bigText(descr));

        mBuilder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        mBuilder.setContentIntent(pi);

        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Log.e(LOG_TAG, "notificationID = " + notifcationID);
        try {
            // The parsed id is the notification id, so a later message with the same id, e.g. "42"
            // twice, replaces the shown one; a non-numeric id posts nothing.
            mNotificationManager.notify(Integer.parseInt(notifcationID), mBuilder.build());
        } catch (NumberFormatException e) {
            Log.e(LOG_TAG, "NumberFormatException with notificationID: " + notifcationID);
        }

    }

    /**
     * Returns the same drawable whatever the SDK level.
     */
    private static int getNotificationIcon() {
        boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
        return R.drawable.logo_notif;
    }
}
