/*
 * Holds one process-wide Volley RequestQueue, created lazily from the application context on the
 * first getInstance call. Later calls return the same instance, and the Context they pass is
 * ignored. Both addToRequestQueue overloads hand the request to that queue, recreating it if it is
 * null.
 */
package com.weldalia.tcpp.helpers;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public final class VolleySingleton {

    private static final VolleySingleton ourInstance = new VolleySingleton();
    private static Context mContext;
    private RequestQueue mRequestQueue = null;

    private VolleySingleton() { }

    public static VolleySingleton getInstance(Context context) {
        if (ourInstance.mRequestQueue == null) {
            // The application context is stored rather than the caller's, so the static field does
            // not hold on to an Activity.
            return ourInstance.init(context.getApplicationContext());
        }
        return ourInstance;
    }

    private VolleySingleton init(Context context) {
        mContext = context;
        mRequestQueue = getRequestQueue();

        return this;
    }

    private RequestQueue getRequestQueue() {
        if (mRequestQueue == null) {
            // mContext must already be set by init, which getInstance always runs before any
            // request can be added.
            mRequestQueue = Volley.newRequestQueue(mContext.getApplicationContext());
        }
        return mRequestQueue;
    }

    public void addToRequestQueue(StringRequest req) {
        getRequestQueue().add(req);
    }

    public void addToRequestQueue(JsonObjectRequest req) {
        getRequestQueue().add(req);
    }
}
