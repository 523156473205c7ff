/*
 * Writes error messages to the Android log under the tag "TCAndPP".
 */
package com.weldalia.tcpp.helpers;

import android.util.Log;

public class MyLogger {

    private static final String TAG = "TCAndPP";

    public static void logErr(String message) {
        Log.e(TAG, message);
    }
}
