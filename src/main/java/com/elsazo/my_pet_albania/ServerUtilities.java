/*
 * Talks to the notification server and the watch API. register and unRegister build form
 * parameters and retry the blocking post up to MAX_ATTEMPTS times, sleeping between tries with a
 * doubling delay, and report progress and the outcome as displayed messages. post form-encodes the
 * parameters and treats any status other than 200 as an IOException, which is what drives the
 * retries. sendAutoAnswerCommand is separate: it sends an asynchronous Volley request and records
 * the new mode only when the reply reports success.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Helper class used to communicate with the notification server.
 */
public final class ServerUtilities {

    static final String TAG = "ServerUtilities";

    /**
     * Action and extra key of the broadcast that displayMessage sends.
     */
    static final String DISPLAY_MESSAGE_ACTION = "DISPLAY_MESSAGE";
    static final String EXTRA_MESSAGE = "message";

    static String REGISTRATION_URL = "https://notifications.vendor.example/pet/user/register/";
    static String UNREGISTRATION_URL = "https://notifications.vendor.example/pet/user/unregister_by_param/";

    /**
     * Adds up to 999 ms of jitter to the first retry delay.
     */
    private static final Random random = new Random();

    /** Issue a POST with exponential backoff */
    public static void register(final Context context,
                                final String deviceId,
                                final String deviceName,
                                final String registrationId,
                                final String userDataJson) {

        // The stored settings string needs at least 8 characters: setCharAt(7) throws
        // StringIndexOutOfBoundsException on anything shorter. The 9-character default always
        // passes.
        String notificationSettings = Preferences.getString(context, "notifications_settings", "111111111");
        StringBuilder stringBuilder = new StringBuilder(notificationSettings);
        // Forces the eighth setting flag on in the copy that is sent; the stored preference itself
        // is not changed.
        stringBuilder.setCharAt(7, '1');
        Log.i("ServerUtils", "notification settings " + stringBuilder.toString());
        /** Create POST data */
        Map<String, String> params = new HashMap<String, String>();
        params.put("register_id", registrationId);
        params.put("device_id", deviceId);
        // A null deviceName is sent as an empty string.
        params.put("sim", (deviceName==null?"":deviceName));
        params.put("permissions", stringBuilder.toString());
        // A null userDataJson is not dropped: post sends it as the text "null".
        params.put("user_data", userDataJson);

        Log.e("serverUtilities", "user_data "+userDataJson);

        Log.e(TAG, "registering params = " + params.keySet());

        // Worked example: with a jitter of 500, the delay starts at 2500 and the waits are 2500,
        // 5000, 10000 and 20000 ms. That makes four sleeps for five attempts, since the last
        // failure breaks out without sleeping, so the call can block for about 37.5 s.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // As the server might be down, we will retry it a couple times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to register");
            try {
                displayMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));

                // An IllegalArgumentException for a malformed URL is unchecked, so it escapes the
                // retry loop and leaves this method on the first attempt.
                post(REGISTRATION_URL, params);
                CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
                return;
            } catch (IOException e) {
                // Here we are simplifying and retrying on any error; in a real
                // application, it should retry only on unrecoverable errors
                // (like HTTP error code 503).
                Log.e(TAG, "Failed to register on attempt " + i + ":" + e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    // An interrupted sleep ends the method at once, without showing the final
                    // error message.
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        // Reached only after every attempt has thrown an IOException.
        CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error, MAX_ATTEMPTS));
    }

    /** Unregister this account/device pair within the server. */
    public static void unRegister(final Context context, final String deviceId,
                                  final String watchId) {
        // The server removes registrations matching the given name/value pair, here watch_id equal
        // to watchId, for this device_id.
        Map<String, String> params = new HashMap<String, String>();
        params.put("device_id", deviceId);
        params.put("value", watchId);
        params.put("name", "watch_id");

        // Same backoff schedule as register: about 2–3 s at first, doubling after each failed try.
        long backoff = BACKOFF_MILLI_SECONDS + random.nextInt(1000);
        // As the server might be down, we will retry it a couple times.
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d(TAG, "Attempt #" + i + " to unregister");
            try {
                displayMessage(context, context.getString(R.string.server_registering, i, MAX_ATTEMPTS));

                post(UNREGISTRATION_URL, params);
                CommonUtilities.displayMessage(context, context.getString(R.string.server_registered));
                return;
            } catch (IOException e) {
                // Here we are simplifying and retrying on any error; in a real
                // application, it should retry only on unrecoverable errors
                // (like HTTP error code 503).
                Log.e(TAG, "Failed to unregister on attempt " + i + ":" + e);
                if (i == MAX_ATTEMPTS) {
                    break;
                }
                try {
                    Log.d(TAG, "Sleeping for " + backoff + " ms before retry");
                    Thread.sleep(backoff);
                } catch (InterruptedException e1) {
                    // Interrupted - exit.
                    Log.d(TAG, "Thread interrupted: abort remaining retries!");
                    Thread.currentThread().interrupt();
                    return;
                }
                // increase backoff exponentially
                backoff *= 2;
            }
        }

        CommonUtilities.displayMessage(context, context.getString(R.string.server_register_error, MAX_ATTEMPTS));
    }

    /** Sends a broadcast to the device with the message. */
    static void displayMessage(Context context, String message) {
        // Sent through the caller's context, not the application context; it reaches any
        // registered receiver for DISPLAY_MESSAGE_ACTION.
        Intent intent = new Intent(DISPLAY_MESSAGE_ACTION);
        intent.putExtra(EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }

    /** Issue a POST request to the server. */
    public static void post(String endpoint, Map<String, String> params)
            throws IOException {

        URL url;
        try {
            url = new URL(endpoint);
        } catch (MalformedURLException e) {
            // Rethrown as an unchecked exception, so callers that catch only IOException don't
            // retry on it.
            throw new IllegalArgumentException("invalid url: " + endpoint);
        }
        StringBuilder bodyBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
        // constructs the POST body using the parameters
        while (iterator.hasNext()) {
            Map.Entry<String, String> param = iterator.next();
            // Only the values are URL-encoded, so keys must already be form-safe; a null value
            // becomes "null" through String.valueOf.
            bodyBuilder.append(param.getKey()).append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            if (iterator.hasNext()) {
                bodyBuilder.append('&');
            }
        }
        String body = bodyBuilder.toString();

        // The body has already been URL-encoded to ASCII, so the platform default charset yields
        // the same bytes as UTF-8.
        byte[] bytes = body.getBytes();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            // Fixed-length streaming has to be set before the output stream is opened, and its
            // length must match exactly the number of bytes written.
            conn.setFixedLengthStreamingMode(bytes.length);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            // post the request
            OutputStream out = conn.getOutputStream();
            out.write(bytes);
            out.close();
            // handle the response
            int status = conn.getResponseCode();
            // Any status other than 200, including other 2xx codes such as 201, becomes an
            // IOException and therefore a retry in the callers.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("Post failed with error code " + status);
            } else
                Log.wtf("test","dfdf"+ out.toString());
        } finally {
            // The connection is released on success and on every failure path, including the
            // non-200 throw.
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static final int MAX_ATTEMPTS = 5;
    private static final int BACKOFF_MILLI_SECONDS = 2000;


    /**
     * Sets the watch's auto answer mode and stores the new state on success.
     */
    public static void sendAutoAnswerCommand(final Context context, final String tag, final int active, final CustomToast customToast){
        // active is sent as the status query value, and the two trailing flags are passed through
        // to MyVolley unchanged.
        MyVolley.requestJSONObject(Utils.baseUrl + "watch/gsmant?id=" + Utils.getWatchId()+ "&status="+active,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(tag, "stopDndMode onResponse: " + response.toString());
                        // optString turns a JSON boolean true into "true", so both a boolean and a
                        // string flag count as success; a missing flag counts as failure.
                        String isOk = response.optString("isok", "false");
                        if(isOk.equals("true")){
                            // The new mode is stored only after the server confirms it, so the
                            // local state is left as it was on failure.
                            BaseTabsActivity.info.setAutoAnswerModeActive(active);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors are handed to the shared handler, which uses the
                        // caller's tag and toast.
                        Utils.getErrorResponse(context, error, tag, customToast, "");
                    }
                }, new HashMap<String, String>(), true, true);
    }


}
