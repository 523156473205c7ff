// Stand-in for Google Play services' GooglePlayServicesUtil: the services are always available
// here, since the map and push stand-ins do not need them.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

public final class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return new AlertDialog.Builder(activity)
                .setMessage("Play services are not available (" + errorCode + ").")
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** No error can be fixed by the user here, and SUCCESS is no error. */
    public static boolean isUserRecoverableError(int errorCode) {
        return false;
    }
}
