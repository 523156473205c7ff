/*
 * Static helpers for push-notification registration with the server, keyed by the device's
 * ANDROID_ID. registerGCM registers the device once per stored watch, sending that watch's id as
 * JSON. unRegisterAllGCM unregisters every stored watch and empties the stored watch list.
 * unRegisterWatchGCM unregisters one watch. All three do their network work in an AsyncTask and
 * return at once. displayMessage broadcasts a message for any UI receiver listening for
 * DISPLAY_MESSAGE_ACTION.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.provider.Settings;
import android.util.Log;

import com.elsazo.my_pet_albania.items.WatchNickname;
import com.crashlytics.android.Crashlytics;

import java.util.ArrayList;

import org.json.JSONObject;

public final class CommonUtilities {

    static final String TAG = "AndroidHive GCM";
    // GCM sender id
    public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    /**
     * Intent used to display a message in the screen.
     */
    static final String DISPLAY_MESSAGE_ACTION = "com.androidhive.pushnotifications.DISPLAY_MESSAGE";
    /**
     * Intent's extra that contains the message to be displayed.
     */
    static final String EXTRA_MESSAGE = "message";

    /**
     * Notifies UI to display a message.
     *
     * @param context application's context.
     * @param message message to be displayed.
     */
    static void displayMessage(Context context, String message) {
        // Any receiver registered for this action gets the text under the extra key "message".
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    public static void registerGCM(final Context ctx, final String regID) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                // The watch list is read on the background thread, and each entry leads to one
                // register call.
                ArrayList<WatchNickname> watches = Utils.getAllWatches();

                for (int i = 0; i < watches.size(); i++) {

                    String deviceId = "";
                    // A fresh payload per watch, for example {"watch_id": <id>}, so ids never mix
                    // between calls.
                    JSONObject dataJson = new JSONObject();
                    try {

                        dataJson.put("watch_id", watches.get(i).getId());

                        deviceId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
                        // A null or empty ANDROID_ID skips registration for that watch without any
                        // log entry.
                        if (deviceId != null && !deviceId.equals("")) {
                            ServerUtilities.register(ctx, deviceId, Utils.getDeviceName(),
                                    regID, dataJson.toString());
                            Log.i("GCM", "REGISTER FOR NOTIFICATIONS device: " + Utils.getDeviceName());
                        }
                    } catch (Exception ex) {

                        // Catching inside the loop means one failed watch does not stop
                        // registration of the rest. The failure is also logged to Crashlytics.
                        ex.printStackTrace();
                        Crashlytics.log(Log.ERROR, "CommonUtilities", "Unsuccessful registration for notifications");
                    }

                }

                return null;
            }
        };

        // execute runs doInBackground off the main thread, so registration may still be in
        // progress after this method returns.
        task.execute(null, null, null);
    }

    public static void unRegisterAllGCM(final Context ctx) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                ArrayList<WatchNickname> watches = Utils.getAllWatches();

                for (int i = 0; i < watches.size(); i++) {

                    try {

                        // Unlike registerGCM, the ANDROID_ID is passed without a null or empty
                        // check.
                        ServerUtilities.unRegister(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID), watches.get(i).getId());
                        Log.e("GCM", "UNREGISTER FOR NOTIFICATIONS");

                        ArrayList<WatchNickname> tmpWatchesList = new ArrayList<>();
                        // The loop keeps walking the earlier local snapshot, so the other watches
                        // are still unregistered. The stored list is replaced with an empty one
                        // after each call that does not throw.
                        Utils.setAllWatches(tmpWatchesList);

                    } catch (Exception ex) {
                        // Failures are only printed. If every unregister throws, the stored watch
                        // list is left as it was.
                        ex.printStackTrace();
                    }

                }

                return null;
            }
        };

        task.execute(null, null, null);
    }

    public static void unRegisterWatchGCM(final Context ctx, final String watch_id) {

        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {

                try {

                    // A failure here is printed and otherwise ignored, and the caller is never
                    // told of it.
                    ServerUtilities.unRegister(ctx, Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID), watch_id);
                    Log.e("GCM", "UNREGISTER FOR NOTIFICATIONS");

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                return null;
            }
        };

        task.execute(null, null, null);
    }

}
