/*
 * requestJSONObject first checks the network through the remembered activity. If there is none, it
 * shows the no-network dialog with a Runnable that repeats the same call, and queues nothing now.
 * Otherwise it may post a loader dialog and build the headers. It picks POST when params is
 * non-empty and GET otherwise, then queues a JsonRequest whose callbacks dismiss the loader before
 * passing the reply on. init must run before the first request, because the queue is created
 * there, and the queue is built on the application context so it is not tied to any one activity.
 */
package com.elsazo.my_pet_albania.volley;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's one Volley queue. init keeps the current activity, on which the loader and the
 * no-network dialog are shown. Requests are GET without params and form POST with them; with
 * addToken the logged-in credentials and the security token go along as headers "username",
 * "password" and "securityToken". Callbacks arrive on the main thread.
 */
public class MyVolley {

    /**
     * The activity last given to init. Each request copies it into act, so a later init does not
     * move that request's dialogs.
     */
    private static Activity activity;
    private static RequestQueue queue;
    /**
     * Dialog work is posted here so it runs on the main thread, whichever thread calls
     * requestJSONObject.
     */
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context context) {
        // A context that is not an activity only makes sure the queue exists; the remembered
        // activity stays as it was.
        if (context instanceof Activity)
            activity = (Activity) context;
        if (queue == null)
            queue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static void requestJSONObject(final String url, final Response.Listener<JSONObject> listener,
                                         final Response.ErrorListener errorListener, final Map<String, String> params,
                                         final boolean showLoader, final boolean addToken) {
        final Activity act = activity;
        // With no activity remembered, the network check is skipped and the request goes out
        // anyway.
        if (act != null && !Utils.isNetworkAvailable(act)) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    Utils.showNoNetworkDialog(act, new Runnable() {
                        @Override
                        public void run() {
                            requestJSONObject(url, listener, errorListener, params, showLoader, addToken);
                        }
                    });
                }
            });
            return;
        }

        // A one-slot array lets the posted Runnable hand the dialog to the response callbacks,
        // which a captured final local could not do.
        final Dialog[] loader = new Dialog[1];
        if (showLoader && act != null) {
            main.post(new Runnable() {
                @Override
                public void run() {
                    // A finishing activity gets no loader, but the request still goes out.
                    if (act.isFinishing())
                        return;
                    try {
                        Dialog pd = new Dialog(act, R.style.DialogTheme);
                        pd.setContentView(R.layout.custom_progress_dialog);
                        pd.setCancelable(false);
                        pd.show();
                        loader[0] = pd;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        Map<String, String> headers = new HashMap<String, String>();
        // putIfSet leaves out null and empty values, so an unset token sends no header at all.
        if (addToken) {
            putIfSet(headers, "username", Utils.getUserName());
            putIfSet(headers, "password", Utils.getUserPassword());
            putIfSet(headers, "securityToken", Utils.getSecurityToken());
        }

        // A null or empty params map gives a GET with no body. Params {"id": "7"} give a POST with
        // the form body id=7.
        boolean post = params != null && !params.isEmpty();
        JsonRequest request = new JsonRequest(post ? Request.Method.POST : Request.Method.GET, url,
                post ? params : null, headers, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The loader is hidden before the caller's listener runs, so the listener may open
                // its own dialogs.
                hide(loader[0], act);
                listener.onResponse(response);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hide(loader[0], act);
                // With no errorListener, the error is dropped once the loader is hidden.
                if (errorListener != null)
                    errorListener.onErrorResponse(error);
            }
        });
        // 15 s timeout, 0 retries and a backoff of 1, so a failure reaches errorListener after a
        // single attempt.
        request.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1f));
        // Replies are neither stored in nor served from Volley's cache.
        request.setShouldCache(false);
        queue.add(request);
    }

    private static void putIfSet(Map<String, String> headers, String name, String value) {
        if (value != null && !value.isEmpty())
            headers.put(name, value);
    }

    private static void hide(Dialog pd, Activity act) {
        // Skips when there is no loader, when it is already closed, or when the activity is
        // destroyed and its window is gone. act is only null when no loader was ever made, and the
        // null pd check returns first in that case.
        if (pd == null || !pd.isShowing() || act.isDestroyed())
            return;
        try {
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A request whose reply body is a JSON object; params, when given, are sent as form fields.
     */
    private static class JsonRequest extends Request<JSONObject> {
        private final Map<String, String> params;
        private final Map<String, String> headers;
        private final Response.Listener<JSONObject> listener;

        JsonRequest(int method, String url, Map<String, String> params, Map<String, String> headers,
                    Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.params = params;
            this.headers = headers;
            this.listener = listener;
        }

        @Override
        protected Map<String, String> getParams() {
            // Null for GET, so Volley sends no body.
            return params;
        }

        @Override
        public Map<String, String> getHeaders() {
            return headers;
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            try {
                // The body is decoded with the charset from Content-Type, or UTF-8 if none is
                // given. A body that is not a JSON object becomes a ParseError for the error
                // listener.
                String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
                return Response.success(new JSONObject(json), HttpHeaderParser.parseCacheHeaders(response));
            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(JSONObject response) {
            // The raw listener is called here; the loader-hiding wrapper built in
            // requestJSONObject is what arrives.
            listener.onResponse(response);
        }
    }
}
