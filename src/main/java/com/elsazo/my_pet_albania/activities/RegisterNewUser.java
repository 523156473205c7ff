/*
 * Runs a sign-up screen. It reads profile, password, watch and email input, checks it when the
 * sign-up button is pressed, and posts it as form parameters to the server's user endpoint through
 * MyVolley. The watch ID can be typed in, or filled from a barcode scan that first passes a
 * camera-permission check. onActivityResult then writes the scanned code into the watch ID field
 * and plays a beep. tcAndPP is started when the screen is created and must report agreement before
 * any request is sent. On success the credentials go into Preferences and MainActivity replaces
 * this screen.
 */
package com.elsazo.my_pet_albania.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.weldalia.tcpp.TCAndPP;
import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.ServerErrorCommands;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.Map;

import jim.h.common.android.zxinglib.integrator.IntentIntegrator;
import jim.h.common.android.zxinglib.integrator.IntentResult;

import org.json.JSONArray;
import org.json.JSONObject;

public class RegisterNewUser extends Activity {

    private final static String LOG = "RegisterNewUser";

    /**
     * Bound in onCreate and read by the click listeners and scan callbacks, so they are only valid
     * after setContentView has run.
     */
    EditText etProfileName, etPassword, etConfirmPassword, etWatchId, etWatchNickname, etEmailAddress;
    Button btnSignUp;
    CustomToast myToast;
    ImageView ivBarcode, ivGoBack, ivSecKey;
    private TCAndPP tcAndPP;
    /**
     * Created with the Activity, so it posts to the looper of the thread that built it, the main
     * thread. Scan callbacks use it to update the field and play sound in a later message.
     */
    private Handler handler = new Handler();
    // the scan's beep: each player is released once it has played
    private final MediaPlayer.OnCompletionListener releaseWhenPlayed = new MediaPlayer.OnCompletionListener() {
        @Override
        public void onCompletion(MediaPlayer player) {
            player.release();
        }
    };

    @Override
    protected void attachBaseContext(Context newBase) {
        // A non-empty stored language wraps the base context with that locale before any resources
        // load. An empty string leaves the context unchanged.
        String language = Preferences.getLang(newBase.getApplicationContext());
        if (!language.isEmpty()) {
            super.attachBaseContext(LocaleHelper.wrap(newBase, language));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Initialises MyVolley before registerUser can call MyVolley.requestJSONObject.
        MyVolley.init(this);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Also applies the language stored under the "language" key. An empty value skips
        // Utils.changeLanguage.
        String lang = Preferences.getString(this, "language", "");
        if (!lang.equals(""))
            Utils.changeLanguage(this, lang);
        setContentView(R.layout.activity_register_new_user);
        // tcAndPP is created and started once per screen creation. The sign-up handler later asks
        // it whether the user agreed.
        tcAndPP = new TCAndPP();
        tcAndPP.startTCAndPPOnStartRegister(RegisterNewUser.this, Preferences.getLang(this));
        myToast = new CustomToast();

        etProfileName = (EditText) findViewById(R.id.et_profile_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
        etWatchId = (EditText) findViewById(R.id.et_watch_id);
        etWatchNickname = (EditText) findViewById(R.id.et_watch_nickname);
        etEmailAddress = (EditText) findViewById(R.id.et_emial);

        btnSignUp = (Button) findViewById(R.id.btn_sign_up);
        ivBarcode = (ImageView) findViewById(R.id.iv_barcode);
        ivGoBack = (ImageView) findViewById(R.id.iv_goBack);
        ivSecKey = (ImageView) findViewById(R.id.sec_key);


        btnSignUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pincode is a fixed value that registerUser sends as the pinCode parameter.
                final String username = etProfileName.getText().toString(),
                        password = etPassword.getText().toString(),
                        confirmPassword = etConfirmPassword.getText().toString(),
                        watchId = etWatchId.getText().toString(),
                        watchName = etWatchNickname.getText().toString(),
                        emailAddress = etEmailAddress.getText().toString(),
                        pincode = "123456";

                // Checks run in this order, and the first failure shows its toast and stops. The
                // password rule comes before the empty-field check, and only the password field is
                // cleared on failure.
                if (!Utils.checkValidPass(password)) {
                    myToast.showToast(RegisterNewUser.this,
                            getResources().getString(R.string.pass_wrong),
                            true);
                    etPassword.setText("");
                } else if (!tcAndPP.isNewUserAgreed()) {
                    // Without agreement nothing is sent and the tcAndPP flow starts again. The
                    // user must press sign-up once more afterwards.
                    tcAndPP.startTCAndPPOnStartRegister(RegisterNewUser.this, Preferences.getLang(RegisterNewUser.this));
                } else if (username.equals("") || password.equals("") || confirmPassword.equals("") ||
                        watchId.equals("") || watchName.equals("") ||
                        emailAddress.equals("")) {
                    myToast.showToast(RegisterNewUser.this,
                            getResources().getString(R.string.empty_fields),
                            true);
                } else if (!username.equals(emailAddress)) {
                    myToast.showToast(RegisterNewUser.this,
                            getResources().getString(R.string.emails_not_matching),
                            true);
                } else if (!password.equals(confirmPassword)) {
                    myToast.showToast(RegisterNewUser.this,
                            getResources().getString(R.string.passwords_not_matching),
                            true);
                } else if (!Utils.isValidEmail(username)) {
                    myToast.showToast(RegisterNewUser.this,
                            getResources().getString(R.string.email_not_valid),
                            true);
                } else {

                    // username is passed as both profileName and mail. The button is passed as
                    // sender so it can be disabled while the request is pending.
                    registerUser(username, password, confirmPassword, watchId, watchName, pincode, username, btnSignUp);
                }
            }
        });

        ivGoBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Finishing after starting MainActivity keeps this screen off the back stack.
                Intent i = new Intent(RegisterNewUser.this, MainActivity.class);
                startActivity(i);
                finish();

            }
        });


        ivBarcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkCameraPermissions();
            }
        });
    }


    private void checkCameraPermissions() {
        // If the camera is already granted, the scanner opens at once. Otherwise a request tagged
        // Utils.allowCamera is made, and its answer arrives in onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            // Permission is not granted

            Log.i(LOG, "check permission status 1");

            // Both branches make the same request and differ only in the log line.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.CAMERA)) {
                Log.i(LOG, "check permission status 2");
                // Denied once before: asked again, as the scan needs it.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        Utils.allowCamera);

            } else {
                Log.i(LOG, "check permission status 3");

                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA},
                        Utils.allowCamera);
            }
        } else {
            Log.i(LOG, "check permission status 4");
            // Permission has already been granted
            startActivityForResult(new Intent(RegisterNewUser.this, ScanBarcodeActivity.class), Utils.ACTIVITY_RESULT_BARCODE);
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        Log.e(LOG, "onRequestPermissionsResult activity");
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the Utils.allowCamera request is handled, and other codes fall through after the
        // super call.
        switch (requestCode) {
            case Utils.allowCamera:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    Log.e(LOG, "Permission is granted");
                    startActivityForResult(new Intent(RegisterNewUser.this, ScanBarcodeActivity.class), Utils.ACTIVITY_RESULT_BARCODE);
                    Log.e(LOG, "picture 2");
                } else {

                    // A refusal is only logged, with no message to the user. Tapping the barcode
                    // icon again repeats the permission check.
                    Log.e(LOG, "Permission is not granted");
                }
                return;
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        // Three scanner result codes are accepted, and each one writes the scanned text into the
        // watch ID field the same way.
        switch (requestCode) {
            // result of the zxinglib barcode scanner
            case 0x0ba7c0de:
                // parseActivityResult returns null when it cannot read this result, and then
                // nothing changes.
                final IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
                if (result == null) {
                    return;
                }
                //Get the scanned code
                final String securityCode = result.getContents();
                // A cancelled scan gives null contents, which leaves the field as it was.
                if (securityCode != null) {
                    // Posting defers the field update and the beep to a later main-thread message
                    // instead of running them inside onActivityResult.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // A new player is created for each beep, and releaseWhenPlayed frees
                            // it once playback completes.
                            MediaPlayer mp = MediaPlayer.create(RegisterNewUser.this, R.raw.sound);
                            Log.i(LOG, securityCode);
                            etWatchId.setText(securityCode);
                            mp.setOnCompletionListener(releaseWhenPlayed);
                            mp.start();

                        }
                    });
                }
                break;

            case Utils.ACTIVITY_RESULT_BARCODE:
                // Only RESULT_OK is used, and the code is read from the "security_code" extra set
                // by ScanBarcodeActivity.
                if (resultCode == RESULT_OK) {
                    final String security_code = intent.getStringExtra("security_code");
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            MediaPlayer mp = MediaPlayer.create(RegisterNewUser.this, R.raw.sound);
                            Log.i(LOG, security_code);
                            etWatchId.setText(security_code);
                            mp.setOnCompletionListener(releaseWhenPlayed);
                            mp.start();

                        }
                    });
                }
                break;
            // Result from the com.google.zxing integrator, parsed with that library's own
            // IntentResult type.
            case com.google.zxing.integration.android.IntentIntegrator.REQUEST_CODE:
                //Get the result of the barcode reader as an IntentResult object.
                final com.google.zxing.integration.android.IntentResult scanResult = com.google.zxing.integration.android.IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);

                if (scanResult == null) {
                    return;
                }
                //get the barcode string from the result.
                final String barcode = scanResult.getContents();
                if (barcode != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            //play sound
                            MediaPlayer mp = MediaPlayer.create(RegisterNewUser.this, R.raw.sound);
                            Log.i(LOG, barcode);
                            etWatchId.setText(barcode);
                            mp.setOnCompletionListener(releaseWhenPlayed);
                            mp.start();

                        }
                    });
                }
                break;
        }
    }

    private void registerUser(
            final String profileName,
            String profilePassword,
            String confirmPassword,
            String watchId,
            String watchnickname,
            String pinCode,
            String mail,
            final View sender) {

        // Disabling the button blocks repeat submissions. Both callbacks below enable it again
        // whether the request succeeds or fails.
        if (sender != null)
            sender.setEnabled(false);
        Log.e(LOG, "register params " + profileName + " " +
                watchId + " " + watchnickname
        );
        String url = Utils.baseUrl + "user";
        Log.e(LOG, "registeruser url= " + url);

        // Form parameters for the user endpoint: passmatch carries the confirmation copy, and
        // watchApi is always "1".
        Map<String, String> params = new HashMap<>();
        params.put("username", profileName);
        params.put("password", profilePassword);
        params.put("passmatch", confirmPassword);
        params.put("watchId", watchId);
        params.put("watchApi", "1");
        params.put("watchName", watchnickname);
        params.put("pinCode", pinCode);
        params.put("mail", mail);

        MyVolley.requestJSONObject(
                url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        sender.setEnabled(true);
                        Log.e(LOG, "OnResponse");
                        // A missing or non-boolean isok counts as false and takes the error path.
                        boolean isok = response.optBoolean("isok", false);
                        Log.e(LOG, "OnResponse isok " + isok);
                        JSONObject data = response.optJSONObject("data");
                        if (isok) {
                            Log.e(LOG, "Registration Succsessful ");
                            // tcAndPP is told of the confirmed registration for this profile name
                            // before anything is stored.
                            tcAndPP.onConfirmRegistration(RegisterNewUser.this, profileName);
                            myToast.showToast(RegisterNewUser.this, getResources().getString(R.string.account_created), false);
                            // Stored under "Username" and "Password" so that MainActivity, started
                            // next, can read them from Preferences.
                            Preferences.putString(RegisterNewUser.this, "Username", profileName);
                            //save password to preferences
                            Preferences.putString(RegisterNewUser.this, "Password", profilePassword);

                            Intent i = new Intent(RegisterNewUser.this, MainActivity.class);
                            startActivity(i);
                            finish();
                        } else {
                            Log.e(LOG, "error 6 arg0 " + response);
                            // The error text is chosen in this order: the first element of a
                            // data.err array, else a data.err string, else a top-level err, else
                            // "". For example, data {"err":["a","b"]} gives "a".
                            String registerErrorServer = "";
                            try {
                                if (data != null) {
                                    JSONArray err = data.optJSONArray("err");
                                    if (err != null)
                                        registerErrorServer = err.getString(0);
                                    else
                                        registerErrorServer = data.optString("err", "");
                                } else {
                                    registerErrorServer = response.optString("err", "");
                                }

                                // The raw server code is mapped to a display message before it is
                                // shown.
                                registerErrorServer = ServerErrorCommands.getServerResponseMessage(RegisterNewUser.this, registerErrorServer);
                            } catch (Exception e) {
                                registerErrorServer = getResources().getString(R.string.unknown_error);
                                Log.e(LOG, "error 7 " + e.toString());
                            }
                            myToast.showToast(RegisterNewUser.this, registerErrorServer, true);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network or HTTP failures end up here. The button is re-enabled and
                        // Utils.getErrorResponse shows the message through myToast.
                        sender.setEnabled(true);
                        Utils.getErrorResponse(RegisterNewUser.this, error, LOG, myToast, "");
                        error.printStackTrace();
                    }
                }, params, false, false
        );

    }
}
