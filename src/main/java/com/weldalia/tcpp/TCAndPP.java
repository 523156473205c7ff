/*
 * The entry points start TCAndPPActivity with an Intent carrying a mode, a user name, a language
 * reduced to "sq" or "en", and the document "tc" or "pp". The activity reads these back and calls
 * url and accept. State is static: the slug and the consent given at registration are shared by
 * every instance and by the activity. url and accept send whatever slug setSlug last stored.
 */
package com.weldalia.tcpp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.weldalia.tcpp.helpers.MyLogger;
import com.weldalia.tcpp.helpers.VolleySingleton;

import java.util.HashMap;
import java.util.Map;

/**
 * Terms and conditions (tc) and privacy policy (pp) of the app's slug, served by the terms server
 * at serverUrl. The documents show in TCAndPPActivity; acceptance is stored on the server per slug
 * and user name.
 */
public class TCAndPP {

    public static String serverUrl = "https://tcpp.example/";

    static String slug = "";
    /**
     * TCAndPPActivity sets both fields in register mode. newUserChecked keeps the page's checked
     * value, and is "[]" until a registration is accepted.
     */
    static boolean newUserAgreed = false;
    static String newUserChecked = "[]";

    public static void setSlug(Context context, String slug) {
        TCAndPP.slug = slug;
    }

    /** Delivers request code 666 to activity: RESULT_OK once the user has accepted the terms. */
    public void startOnLogin(Activity activity, String username, String lang) {
        activity.startActivityForResult(intent(activity, TCAndPPActivity.MODE_LOGIN, username, lang, "tc"), 666);
    }

    public void startTCAndPPOnStartRegister(Activity activity, String lang) {
        // Reset so that consent from an earlier registration is not reported; the activity sets it
        // to true only when the user accepts. The result arrives with request code 667.
        newUserAgreed = false;
        activity.startActivityForResult(intent(activity, TCAndPPActivity.MODE_REGISTER, "", lang, "tc"), 667);
    }

    public boolean isNewUserAgreed() {
        return newUserAgreed;
    }

    /** Records on the server the acceptance the new user gave at registration. */
    public void onConfirmRegistration(Activity activity, String username) {
        // No success listener is given; a failure only reaches the log.
        accept(activity, username, newUserChecked, null);
    }

    public void readTC(Activity activity, String username, String lang) {
        activity.startActivity(intent(activity, TCAndPPActivity.MODE_READ, username, lang, "tc"));
    }

    public void readPP(Activity activity, String username, String lang) {
        activity.startActivity(intent(activity, TCAndPPActivity.MODE_READ, username, lang, "pp"));
    }

    private static Intent intent(Activity activity, int mode, String username, String lang, String doc) {
        // Language example: "SQ_al" lower-cases to "sq_al" and maps to "sq", while null or "EN"
        // map to "en".
        return new Intent(activity, TCAndPPActivity.class)
                .putExtra("mode", mode)
                .putExtra("username", username)
                .putExtra("lang", lang != null && lang.toLowerCase().startsWith("sq") ? "sq" : "en")
                .putExtra("doc", doc);
    }

    static String url(String path, String username) {
        // Example: slug "pet", path "accepted" and user "a b" give serverUrl +
        // "accepted?slug=pet&username=a%20b".
        return serverUrl + path + "?slug=" + Uri.encode(slug) + "&username=" + Uri.encode(username);
    }

    /**
     * Errors only reach the log, so done is called just on success.
     */
    static void accept(Context context, final String username, final String checked, Response.Listener<String> done) {
        VolleySingleton.getInstance(context).addToRequestQueue(new StringRequest(Request.Method.POST, serverUrl + "accept",
                done, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        MyLogger.logErr("accept failed " + error);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Built when Volley writes the body, so slug is the static field's value at send
                // time.
                Map<String, String> params = new HashMap<String, String>();
                params.put("slug", slug);
                params.put("username", username);
                params.put("checked", checked);
                return params;
            }
        });
    }
}
