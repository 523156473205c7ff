/*
 * Receives Firebase Cloud Messaging data messages and turns each one into a single system
 * notification that opens MainActivity when tapped. onMessageReceived reads the payload map, fills
 * in empty defaults and builds the body text, then hands the title and body to sendNotification.
 * sendNotification sets up the high-importance channel on Android O and later, builds the
 * notification with the shared icon helper and posts it under a fixed id.
 */
package com.elsazo.my_pet_albania.FCM;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.util.Map;

/**
 * Clase responsable de crear un canal para FCM y de crear las notificaciones sobre este canal.
 * Para hacer esto es extendida la clase de {@link FirebaseMessagingService} e overrid-ada la función
 * onMessageReceived, además es de importante notar que para las versiones android O los canales tienen
 * un comportamiento diferente.
 */

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Tag for every log line written by this service.
     */
    private static final String LOG_TAG = "MyFirebaseMsgService";

    /**
     * Only messages that carry a non-empty data map are handled; a message without data produces
     * nothing but the "From" log line.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d(LOG_TAG, "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d(LOG_TAG, "Message data payload: " + remoteMessage.getData());
            Map<String, String> info = remoteMessage.getData();
            Context context = getApplicationContext();
            // Defaults keep later string operations off null, but a missing notification_id key
            // still leaves notificationId null, since it gets no fallback.
            String notificationId = "";
            String notificationType = "no=type";
            String desc = "";
            String mes = "";
            String data_args = "";
            String zoneName = "";
            try {
                notificationId = info.get("notification_id");
                notificationType = info.get("notifType");
                // The type falls back to "custom" when absent, and it is only logged, never used
                // to pick the notification's content.
                if (notificationType == null) notificationType = "custom";
                desc = info.get("description");
                if (desc == null) desc = "";
                data_args = info.get("data_args");
                if (data_args == null) data_args = "";
                mes = info.get("message");
                if (mes == null) mes = "";
                zoneName = info.get("zoneName");
                if (zoneName == null) zoneName = "";
            } catch (Exception e) {
                e.printStackTrace();
            }
            Log.e(LOG_TAG, "extras= " + info.toString() + " description " + desc
                    + " data_args" + data_args +
                    " notificationType=" + notificationType);
            Log.i(LOG_TAG, "notificationId: " + notificationId);
            if (info != null) {
                Log.e(LOG_TAG, "notifiactions 3");
                // The zone name adds a suffix to the body text: a description "Pet left zone" with
                // zoneName "safe_zone_2" becomes "Pet left zone 2"; any other zone name leaves the
                // description unchanged.
                if (zoneName.equals("safe_zone_1")) {
                    sendNotification(context, notificationId, mes, desc + " 1", true, false);
                } else if (zoneName.equals("safe_zone_2")) {
                    sendNotification(context, notificationId, mes, desc + " 2", true, false);
                } else {
                    sendNotification(context, notificationId, mes, desc, true, false);
                }
            }
        }
    }

    private void sendNotification(final Context context, final String notificationId, final String title,final String messageBody, boolean autoCancel, boolean isOngoing) {
        // Tapping the notification brings MainActivity forward, and CLEAR_TOP removes any
        // activities stacked above an existing instance.
        Intent resultIntent = new Intent(this, MainActivity.class);
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT lets this pending intent be sent only once.
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT);

        String channelId = "fcm_default_channel";
        NotificationManager nm = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        if (nm != null) {
            // NotificationChannel is new and required for Android O+.
            NotificationChannel notificationChannel;
            // Channels exist only from API 26; creating one again with the same id does not reset
            // settings the user has already changed.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationChannel = new NotificationChannel(
                        channelId,
                        "General",
                        NotificationManager.IMPORTANCE_HIGH);
                notificationChannel.enableLights(true);
                notificationChannel.setLightColor(Color.BLUE);
                notificationChannel.setShowBadge(true);
                notificationChannel.enableVibration(true);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationChannel.setVibrationPattern(new long[]{100, 200, 100, 200, 100});
                nm.createNotificationChannel(notificationChannel);
                // The id read back is the same "fcm_default_channel" string the channel was
                // created with.
                channelId = notificationChannel.getId();
            }
            Uri sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

            // On Android O and later the channel's sound, lights and vibration settings apply, and
            // the builder's own sound and vibration are used only on older versions.
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this, channelId)
                            .setSmallIcon(getNotificationIcon())
                            .setAutoCancel(autoCancel)
                            .setOngoing(isOngoing)
                            .setContentTitle(title)
                            .setContentIntent(resultPendingIntent)
                            .setContentText(messageBody.replace("\\\"", "\""))
                            .setSound(sound)
                            .setVibrate(new long[]{1000, 1000, 1000, 1000, 1000})
                            .setStyle(new NotificationCompat.BigTextStyle()
                                    .setBigContentTitle(title)
                                    .bigText(messageBody.replace("\\\"", "\"")));

            // Every notification is posted with id 0, so a new message replaces the one already
            // showing instead of stacking; the notificationId from the payload is not used here.
            nm.notify(0, notificationBuilder.build());
        } else {
            // Without a NotificationManager the message is dropped after this log line.
            Log.e(LOG_TAG, "NotificationManager IS NULL!!!");
        }
    }

    /**
     * Returns the same logo_notif drawable on every API level; the Lollipop check does not change
     * the result.
     */
    private static int getNotificationIcon() {
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return R.drawable.logo_notif;
    }
}
