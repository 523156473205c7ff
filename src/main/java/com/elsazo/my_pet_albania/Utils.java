/*
 * Holds process-wide session state and shared helpers for a client that tracks watches and changes
 * their settings through a server API. Static fields keep the signed-in user, the selected watch
 * and the list of all watches. Setters and convertJsonToWatchInfo fill these fields, and logOut
 * blanks them and their stored preferences before returning to MainActivity. sendNewSettings sends
 * one key/value change through MyVolley and, on success, copies it into BaseTabsActivity.info; the
 * getErrorResponse variants turn a failed request into a toast. Push registration work runs on
 * AsyncTask threads, and the remaining methods are standalone helpers for bitmaps, dialogs,
 * locale, input checks and age text.
 */
package com.elsazo.my_pet_albania;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.fragments.FragmentBaseSettings;
import com.elsazo.my_pet_albania.items.Dnd;
import com.elsazo.my_pet_albania.items.ItemLanguages;
import com.elsazo.my_pet_albania.items.Position;
import com.elsazo.my_pet_albania.items.RollNumber;
import com.elsazo.my_pet_albania.items.Steps;
import com.elsazo.my_pet_albania.items.WatchInfo;
import com.elsazo.my_pet_albania.items.WatchNickname;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.ContentViewEvent;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Base address that request URLs are built from, for example in sendNewSettings. It is a
     * public static field and not final, so any code can change it at runtime.
     */
    public static String baseUrl = "https://api.tracker.example:6020/api/";

    /**
     * Starts empty and is not reset by logOut, so it keeps its value until setSecurityToken is
     * called again.
     */
    private static String securityToken = "";

    public static void setSecurityToken(String securityToken) {
        Utils.securityToken = securityToken;
    }

    public static String getSecurityToken() {
        return securityToken;
    }

    // Google project id
    public static final String SENDER_ID = "YOUR_SENDER_ID";

    public static String trainingViewUrl = "http://tracker.example/training_video/?i=android_";

    /**
     * List of all the user's watches; it starts empty, never null, unless setAllWatches is given
     * null.
     */
    private static ArrayList<WatchNickname> allWatchesList = new ArrayList<WatchNickname>();

    /*ethe nickname, gsm dhe id e sherbimit*/

    private static String watchNickname ="";

    public static void setWatchNickname(String watchNickname) {
        Utils.watchNickname = watchNickname;
    }

    public static String getWatchNickname() {
        return watchNickname;
    }

    private static String watchPhoneNumber = "";

    public static void setWatchPhoneNumber(String watchPhoneNumber) {
        Utils.watchPhoneNumber = watchPhoneNumber;
    }

    public static String getWatchPhoneNumber() {
        return watchPhoneNumber;
    }

    private static String watchId = "";

    public static void setWatchId(String watchId) {
        Utils.watchId = watchId;
    }

    public static String getWatchId() {
        return watchId;
    }

    private static String userName = "";

    private static String userPassword = "";


    private static String phoneNumber = "";

    private static String emailAddress = "";

    public static void setUserName(String userName) {
        Utils.userName = userName;
    }

    public static void setUserPassword(String userPassword) {
        Utils.userPassword = userPassword;
    }

    public static String getUserName() {
        return userName;
    }

    public static String getUserPassword() {
        return userPassword;
    }

    public static void setPhoneNumber(String phoneNum) {
        Utils.phoneNumber = phoneNum;
    }

    public static String getPhoneNumber() {
        return phoneNumber;
    }

    public static void setEmailAddress(String emailAdd) {
        Utils.emailAddress = emailAdd;
    }

    public static String getEmailAddress() {
        return emailAddress;
    }

    public static ArrayList<WatchNickname> getAllWatches() {
        return allWatchesList;
    }

    /**
     * Stores the caller's list object itself, not a copy, so later changes the caller makes to
     * that list also show through getAllWatches.
     */
    public static void setAllWatches(ArrayList<WatchNickname> arrayList) {
        Utils.allWatchesList = arrayList;
    }

    public static Uri profilePictureUri;

    /**
     * Returns false when no active network is reported and true only when the active network is
     * connected; it does not test whether the server can be reached.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Shows a modal dialog that cannot be cancelled, so the user must pick Exit, which ends the
     * process, or Retry. Retry checks the network again; if it is still down, the same dialog is
     * built again through a recursive call, otherwise onTryAgain runs. Any exception while
     * building or showing the dialog is swallowed, and then no dialog appears.
     */
    public static void showNoNetworkDialog(Context context, Runnable onTryAgain) {
        try {
            ContextThemeWrapper themeWrapper;
            // Holo dialog theme from Honeycomb on; older platforms fall back to the plain light
            // theme.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB){
                themeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
            } else {
                themeWrapper = new ContextThemeWrapper(context, android.R.style.Theme_Light_NoTitleBar);
            }
            AlertDialog.Builder builder1 = new AlertDialog.Builder(themeWrapper);
            builder1.setTitle(R.string.internet_dialog_title);
            builder1.setMessage(R.string.internet_dialog_message)
                    .setCancelable(false)
                    .setNegativeButton(R.string.internet_dialog_exit, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            System.exit(0);
                        }
                    })
                    .setPositiveButton(R.string.internet_dialog_retry, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            if(!isNetworkAvailable(context))
                                showNoNetworkDialog(context, onTryAgain);
                            else
                                onTryAgain.run();

                        }
                    });
            AlertDialog alertDialog = builder1.create();
            if (context != null) {
                Log.e("Utils", "Show no network dialog");
                alertDialog.show();
            }
            else{
                System.exit(0);
            }
        } catch(Exception e) {
        }
    }

    /**
     * Request codes for startActivityForResult results; the values differ so the result handler
     * can tell them apart.
     */
    public final static int ACTIVITY_RESULT_BARCODE = 200;
    public final static int GET_PICTURE_FROM_GALLERY = 56;
    public final static int TAKE_PICTURE = 55;

    private static final double EARTH_RADIUS = 6.3781E06;

    /**
     * Request codes for permission requests (100 and 102 to 107), kept distinct from one another
     * for the same reason.
     */
    public final static int allowPicture = 100;
    public final static int allowToCall = 102;
    public final static int allowMic = 103;
    public final static int allowMyLocationAndGetData =104;
    public final static int allowGallery = 105;
    public final static int allowMyLocation = 106;
    public final static int allowCamera = 107;


    public final static String lastWatch = "SELECTED_WATCH";

    public final static int SERVER_ID_SECOND = 0;
    public final static int SERVER_ID_FIRST = 1;


    /**
     * Setting identifiers 1 to 15, each value used once, so a single switch can dispatch a
     * selected settings row.
     */
    public final static int SETTINGS_LOG_OUT = 1;
    public final static int SETTINGS_WATCH_NICKNAME = 2;
    public final static int SETTINGS_WATCH_INFO = 3;
    public final static int SETTINGS_SOS = 4;
    public final static int SETTINGS_UPDATE_INTERVAL = 5;
    public final static int SETTINGS_SMS = 6;
    public final static int SETTINGS_WHITELIST = 7;
    public final static int SETTINGS_PHONE_BOOK = 8;
    public final static int SETTINGS_WATCH_TURN_OFF = 9;
    public final static int SETTINGS_FABRIC_SETTINGS = 10;
    public final static int SETTINGS_BATTERY_SAVE_MODE = 11;
    public final static int SETTINGS_DND_MODE = 12;
    public final static int SETTINGS_AUTO_CALL_MODE = 13;

    public final static int SETTINGS_PUSH_NOTIFICATIONS = 14;
    public final static int SETTINGS_MAIL_NOTIFICATIONS = 15;


    public final static String PREFERENCES_KEY_LOCATION_ASK = "get_my_location";
    public final static String PREFERENCES_KEY_NOTIFICATIONS_ASK = "fcm_notifications";
    public final static String PREFERENCES_KEY_OPERATOR = "operator";
    public final static String PREFERENCES_RESET_ZONAS = "reset_zones";

    public final static String PREFERENCES_KEY_NOTIFICATIONS = "notifications_settings";
    /**
     * Both token constants hold the same key text, so either one reads and writes the same stored
     * preference.
     */
    public static final String PREFERENCES_KEY_FCM_TOKEN = "token";
    public static final String PREFERENCES_FCM_TOKEN = "token";

    /**
     * Starts the background unregistration, resets every in-memory user and watch field to empty,
     * blanks the matching stored preferences, then opens MainActivity and closes both the current
     * screen and the tabs screen. Only starting the AsyncTask can throw here; failures inside the
     * task are handled on its own thread.
     */
    public static void logOut(final Activity activity) {
        try {
            unregisterAllInBackGround(activity);
        } catch (Exception ex) {
            Log.e("Utils logout", "unregistration failed " + ex.toString());
        }
        setPhoneNumber("");
        setUserName("");
        setUserPassword("");
        setWatchId("");
        setWatchNickname("");
        setWatchPhoneNumber("");
        setEmailAddress("");
        Log.e("Utils", "log out");
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("Username", "");
        editor.putString("Password", "");
        editor.putString("watchId", "");
        editor.putString("phoneNumber", "");
        editor.putString("email", "");
        editor.putString("allWatches", "");

        editor.putString("registerUser", "");
        // commit writes the blanked values synchronously, so MainActivity, started next, reads the
        // cleared credentials rather than old ones.
        editor.commit();

        Intent intent = new Intent(activity, MainActivity.class);
        // FLAG_ACTIVITY_NO_HISTORY keeps MainActivity off the back stack once the user leaves it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        activity.startActivity(intent);
        activity.finish();
        // The static tabs activity may be null or already finished; the exception this can raise
        // is caught so logout still completes.
        try {
            BaseTabsActivity.activity.finish();
        }
        catch (Exception ex){
            ex.printStackTrace();
        }
    }

    /**
     * Boxes each char of s into a Character array of the same length; null gives null and an empty
     * string gives an empty array.
     */
    static public Character[] toCharacterArray(final String s) {
        if (s == null) {
            return null;
        }

        final int len = s.length();
        final Character[] array = new Character[len];
        for (int i = 0; i < len; i++) {
            array[i] = new Character(s.charAt(i));
        }
        return array;
    }

    /**
     * Reads three optional sections, "current", "settings" and "commands", into a new WatchInfo; a
     * missing section leaves those fields at their defaults. The opt getters do not throw on
     * absent keys: optInt gives 0, optString gives the empty string and optDouble gives NaN unless
     * a default is passed. Any exception, including a null jObj, is caught and the partly filled
     * item is still returned. Reading "settings" also overwrites the static watch phone number and
     * nickname.
     */
    public static WatchInfo convertJsonToWatchInfo(JSONObject jObj) {
        Log.i("Utils", "full data: " + jObj);
        WatchInfo item = new WatchInfo();
        try {
            JSONObject current = jObj.optJSONObject("current");
            if (current != null) {
                item.setLastDateInfo(current.optString("takenat", ""));

                JSONObject position = current.optJSONObject("position");
                if (position != null) {
                    Position pos = new Position();
                    // A missing latitude or longitude becomes NaN, not 0, because optDouble
                    // without a default returns NaN.
                    pos.setLatitude(position.optDouble("latitude"));
                    pos.setLongitude(position.optDouble("longitude"));
                    pos.setType(position.optString("type"));
                    item.setCurrentPosition(pos);
                }
                item.setGsmSignalStrength(current.optInt("gsmSignalStrength"));
                item.setGpsSatelites(current.optInt("gpsSatelites"));
                item.setCurrentSpeed(current.optDouble("speed"));
                item.setWatchBarrety(current.optInt("battery"));
                JSONObject steps = current.optJSONObject("steps");
                if (steps != null) {
                    Steps stepsItem = new Steps();
                    stepsItem.setAllSteps(steps.optInt("allSteps"));
                    stepsItem.setTodaySteps(steps.optInt("todaySteps"));
                    item.setSteps(stepsItem);
                }
                item.setFlowers(current.optInt("flowers"));
                item.setTimeZone(current.optInt("timezone"));
                JSONObject rollNumber = current.optJSONObject("rollNumber");
                if (rollNumber != null) {
                    RollNumber rollItem = new RollNumber();
                    rollItem.setAllRollovers(rollNumber.optInt("allRollovers"));
                    rollItem.setTodayRollovers(rollNumber.optInt("todayRollovers"));
                    item.setRols(rollItem);
                }
            }
            JSONObject watchSettings = jObj.optJSONObject("settings");
            if (watchSettings != null) {
                item.setMsisdn(watchSettings.optString("msisdn"));
                setWatchPhoneNumber(watchSettings.optString("msisdn"));
                item.setSpeed_limit(watchSettings.optString("speed_limit"));
                item.setLang(watchSettings.optString("lang"));
                item.setOnline(watchSettings.optInt("online"));
                item.setNickname(watchSettings.optString("nickname"));
                setWatchNickname(watchSettings.optString("nickname"));
                item.setWeight(watchSettings.optInt("weight"));
                item.setHeight(watchSettings.optInt("height"));
                // The "gender" key feeds both setGender here and setSex below, while "birthday"
                // and "birth_date" are separate keys that go to different setters.
                item.setBirthDate(watchSettings.optString("birthday", ""));
                item.setGender(watchSettings.optString("gender", ""));
                // Both safe zone radii default to the text "0.2" when the server omits them.
                item.setSafe_zone_1(watchSettings.optString("safe_zone_1", "0.2"));
                item.setSafeZone2(watchSettings.optString("safe_zone_2", "0.2"));
                item.setWristMode(watchSettings.optInt("battery_wrist_mode", 0));
                item.setBatterySaveMode(watchSettings.optInt("battery_save_mode", 0));
                item.setSleepMode(watchSettings.optInt("battery_sleep_mode", 0));
                item.setDndModeActive(watchSettings.optInt("dnd_mode", 0));
                // Notification permissions are kept as digit strings; the defaults are nine zeros
                // for mail and three zeros for SMS.
                item.setMailNotifications(watchSettings.optString("permission_mail_notif", "000000000"));
                item.setSmsNotifications(watchSettings.optString("permission_sms_notif", "000"));
                item.setSex(watchSettings.optString("gender", ""));
                item.setDateOfBirth(watchSettings.optString("birth_date", ""));
                item.setBreed(watchSettings.optString("breed", ""));
                JSONObject dnd = watchSettings.optJSONObject("dnd");
                if (dnd != null) {
                    Dnd dndItem = new Dnd();
                    // When the "dnd" object is present but lacks fields, the days default to
                    // "1111100" and the time window to "10:00-11:00".
                    dndItem.setDaysActive(dnd.optString("dow", "1111100"));
                    dndItem.setTimeActive(dnd.optString("time", "10:00-11:00"));
                    dndItem.setStatus(dnd.optInt("status", 0));
                    item.setDndMode(dndItem);
                }
            }
            JSONObject commands = jObj.optJSONObject("commands");
            if (commands != null) {
                item.setWalktime(commands.optString("walktime"));
                item.setSos_1(commands.optString("sos_phone_1"));
                item.setSos_2(commands.optString("sos_phone_2"));
                item.setSos_3(commands.optString("sos_phone_3"));
                item.setSilencetime(commands.optString("silencetime"));
                item.setSlave_number(commands.optString("slave_number"));
                item.setLanguage(commands.optString("language"));
                item.setPhonebook_1(commands.optString("phonebook_1"));
                item.setMessage(commands.optString("message"));
                item.setSleeptime(commands.optString("sleeptime"));
                item.setCenter_number(commands.optString("center_number"));
                item.setInterval(commands.optInt("interval"));
                item.setPedometer(commands.optInt("pedometer"));
                item.setSossms(commands.optInt("sossms"));
                Log.i("Utils", "full data sos sms " + commands.optInt("sossms"));
                item.setRemind(commands.optString("remind"));
                item.setLowBatterysms(commands.optInt("lowbat"));
                item.setWatchRemovedsms(commands.optInt("remove"));
                item.setWhitelist_1(commands.optString("whitelist_1"));
                item.setWhitelist_2(commands.optString("whitelist_2"));
                item.setPhonebook_1(commands.optString("phonebook_1"));
                item.setPhonebook_2(commands.optString("phonebook_2"));
                item.setAutoAnswerModeActive(commands.optInt("gsmant", 0));

            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return item;
    }

    /**
     * Cached regular typeface; it stays null until the first call to getRegularFont loads it.
     */
    static Typeface tf_regular;

    /**
     * Runs CommonUtilities.unRegisterAllGCM on the thread pool executor, so it can run in parallel
     * with other AsyncTasks. Any exception is caught, printed and turned into an error message
     * string.
     */
    public static void unregisterAllInBackGround(final Context ctx) {
        Log.e("GCM", "unRegisterInBackground");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    CommonUtilities.unRegisterAllGCM(ctx);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }


    /**
     * Same pattern for a single watch, but execute runs it on the default AsyncTask executor,
     * which on newer platforms processes tasks one after another.
     */
    public static void unregisterWatchInBackGround(final Context ctx, final String watch_id) {
        Log.e("GCM", "unRegisterInBackground");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    CommonUtilities.unRegisterWatchGCM(ctx, watch_id);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }
        }.execute(null, null, null);
    }


    /**
     * Sets the JVM default locale and pushes a Configuration that carries only that locale into
     * the context's resources. After this, strings looked up from that context resolve in the new
     * language.
     */
    public static void changeLanguage(Context context, String languageToLoad) {
        Locale locale = new Locale(languageToLoad);
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        context.getResources().updateConfiguration(config, context
                .getResources().getDisplayMetrics());
    }

    /**
     * Paints an opaque circle centred on the bitmap with a radius of half its width, then draws
     * the bitmap with SRC_IN, which keeps source pixels only where the circle is. For a 200 x 200
     * input the circle is centred at (100, 100) with radius 100, and everything outside it stays
     * transparent. A null input returns null.
     */
    public static Bitmap getCroppedBitmap(Bitmap bitmap) {
        if (bitmap == null)
            return null;
        Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        paint.setAntiAlias(true);
        // Clears the new ARGB_8888 canvas to fully transparent, so the corners outside the circle
        // end up see-through.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(0xff424242);

        canvas.drawCircle(bitmap.getWidth() / 2, bitmap.getHeight() / 2,
                bitmap.getWidth() / 2, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);

        return output;
    }


    /**
     * Builds a new bitmap through a rotation matrix with filtering on. For 90 or 270 degrees the
     * width and height swap, so a 400 x 300 input becomes 300 x 400.
     */
    public static Bitmap rotateImage(Bitmap source, float angle) {
        Log.e("Utils", "Rotate image with angle " + angle);
        int width = source.getWidth();
        int height = source.getHeight();
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        source = Bitmap.createBitmap(source, 0, 0, width, height, matrix,
                true);

        return source;
    }

    /**
     * Reads the EXIF orientation tag at photoPath and rotates the image by 90, 180 or 270 degrees
     * to match it. A missing tag defaults to ORIENTATION_NORMAL, which falls to the default case
     * and leaves the image as it is. If the file cannot be read or any other exception occurs, the
     * input bitmap is returned unchanged.
     */
    public static Bitmap rotateBitmap(Bitmap image, String photoPath) {
        Log.e("Utils", "rotateBitmap photoPath" + photoPath);
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            Log.e("Utils", "rotateBitmap orientation=" + orientation);
            switch (orientation) {

                case ExifInterface.ORIENTATION_ROTATE_90:
                    image = rotateImage(image, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    image = rotateImage(image, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    image = rotateImage(image, 270);
                    break;
                case ExifInterface.ORIENTATION_UNDEFINED:
                    image = rotateImage(image, 0);
                    break;
                default:
            }
        } catch (IOException e) {
            e.printStackTrace();
            Log.e("Utils", "exception in rotation 1");
        } catch (Exception e) {
            Log.e("Utils", "exception in rotation 2");
        }
        return image;
    }

    /**
     * Cuts the largest centred square from the bitmap. For 400 x 300 the square is 300 x 300,
     * starting at x = 400/2 - 300/2 = 50, y = 0. A portrait input is cut the same way along y. It
     * returns null if the input is null, the cut throws, or memory runs out.
     */
    public static Bitmap getQuadradBitmap(Bitmap bitmap) {
        Bitmap mSquareBitmap = null;
        try {
            if (bitmap.getWidth() >= bitmap.getHeight()) {
                mSquareBitmap = Bitmap.createBitmap(bitmap, bitmap.getWidth()
                                / 2 - bitmap.getHeight() / 2, 0, bitmap.getHeight(),
                        bitmap.getHeight());

            } else {
                mSquareBitmap = Bitmap.createBitmap(bitmap, 0,
                        bitmap.getHeight() / 2 - bitmap.getWidth() / 2,
                        bitmap.getWidth(), bitmap.getWidth());
            }
        }
        catch (Exception ex){

        }
        catch (OutOfMemoryError ex){
            Log.e("Utils", "OutOfMemoryError in getting image");
        }
        return mSquareBitmap;
    }


    /**
     * Shows a dialog that cannot be cancelled and whose OK button opens the app store listing
     * through an ACTION_VIEW intent with a market URI. The click does not dismiss the dialog.
     */
    public static void goUpdate(final Context context) {
        final Dialog dialog = new Dialog(context, R.style.DialogTheme);
        dialog.setContentView(R.layout.custom_dialog_update);
        dialog.setCancelable(false);
        Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri
                        .parse("market://details?id=com.elsazo.safewatch_kiddo"));
                context.startActivity(i);

            }
        });

        dialog.show();
    }

    /**
     * Replaces the field's editor action listener. Only a key-down event for Enter hides the soft
     * keyboard and consumes the action. IME actions that arrive with a null event return false, so
     * the platform's default handling still runs for them.
     */
    public static void hideKeybord(final EditText search, final Context ctx) {
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getAction() == KeyEvent.ACTION_DOWN &&
                        event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    // hide virtual keyboard
                    Log.e("Utils", "hide keybord");
                    InputMethodManager imm = (InputMethodManager) ctx.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(
                            search.getWindowToken(), 0);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Sends a single setting as the key and val query parameters for the current watch ID; key and
     * value are placed in the URL text as given. When the server answers with isok true, a toast
     * is shown and the local copy in BaseTabsActivity.info is brought into line for the keys
     * handled below. Every other answer is ignored, and a request failure goes to getErrorResponse
     * with an empty tag and an empty fallback message.
     */
    public static void sendNewSettings(final Activity context, final String key, final String value) {
        final CustomToast myToast = new CustomToast();
        String watchSettingsUrl = Utils.baseUrl + "watch/save-settings?id=" + Utils.getWatchId() + "&key=" + key + "&val=" + value;
        Log.d("Utils", "limit&zonas url " + watchSettingsUrl);
        MyVolley.requestJSONObject(watchSettingsUrl, new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                Log.e("Utils", "watch isok " + response.optBoolean("isok", false));
                Log.e("Utils", "settings onresponse");
                if(response.optBoolean("isok", false)){
                    try {
                        myToast.showToast(context, context.getResources().getString(R.string.request_send_text), false);
                    }
                    catch (Exception ex){
                        Log.e("Utils", "exception in toast " + ex.toString());
                    }

                    // value must be an integer string for this key; Integer.parseInt throws on
                    // anything else. The settings adapter is refreshed only when it exists.
                    if(key.equals("battery_save_mode")){
                        BaseTabsActivity.info.setBatterySaveMode(Integer.parseInt(value));
                        if(FragmentBaseSettings.settingsAdapter != null)
                            FragmentBaseSettings.settingsAdapter.notifyDataSetChanged();
                    }

                    // For "dnd", value is JSON text; if it fails to parse, the stored DND mode is
                    // left unchanged, but the adapter is still refreshed.
                    if(key.equals("dnd")){
                        Dnd dndItem = new Dnd();
                        try {
                            JSONObject dnd = new JSONObject(value);
                            dndItem.setDaysActive(dnd.optString("dow", "0000000"));
                            dndItem.setTimeActive(dnd.optString("time"));
                            dndItem.setStatus(dnd.optInt("status", 0));
                            BaseTabsActivity.info.setDndMode(dndItem);
                        }
                        catch (JSONException ex){
                            ex.printStackTrace();
                        }
                        if(FragmentBaseSettings.settingsAdapter != null)
                            FragmentBaseSettings.settingsAdapter.notifyDataSetChanged();
                    }

                    // Mail and SMS permission strings are stored exactly as they were sent.
                    if(key.equals("permission_mail_notif"))
                        BaseTabsActivity.info.setMailNotifications(value);
                    else
                    if(key.equals("permission_sms_notif"))
                        BaseTabsActivity.info.setSmsNotifications(value);


                }
                    }
                }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        getErrorResponse(context, error, "", myToast, "");
            }
        },
                new HashMap<String, String>(), true, true

        );
    }


    /**
     * Shows one toast for a failed request, so context must be an Activity. A timeout shows
     * server_busy, logs an Answers event and stops. Otherwise the error body is decoded as UTF-8
     * and parsed as JSON, and its "err" field, or unknownErrorMessage when that field is absent,
     * is turned into text by ServerErrorCommands on the UI thread. A body that is not JSON, or a
     * missing network response, which throws when its data is read, falls into the catch blocks
     * below and shows unknown_error.
     */
    public static void getErrorResponse(final Context context, VolleyError error, String activityTag, final CustomToast myToast, String unknownErrorMessage){

        try {
            if (error instanceof TimeoutError) {
                myToast.showToast((Activity) context, context.getResources().getString(R.string.server_busy), true);
                Answers.getInstance().logContentView(new ContentViewEvent()
                        .putContentName("TimeoutError")
                        .putContentType("ServerError")
                        .putCustomAttribute("Error log", error.toString())
                        .putContentId("error"));
                return;
            }
            String responseBody = new String(error.networkResponse.data, "utf-8");
            Log.i(activityTag, "responseBody " + responseBody);
            JSONObject object = new JSONObject(responseBody);
            final String err = object.optString("err", unknownErrorMessage);
            ((Activity)context).runOnUiThread( new Runnable() {
                public void run() {
                    myToast.showToast((Activity) context, ServerErrorCommands.getServerResponseMessage(context, err), true);
                }
            });
            Log.e(activityTag, "onErrorResponse err= " + err + "jsonObjcet " + object.toString());
        } catch (UnsupportedEncodingException e) {
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unknown_error), true);
            Log.e(activityTag, "UnsupportedEncodingException");
        } catch (IOException e) {
            Log.e(activityTag, "IOException");
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unauthorized), true);
        } catch (JSONException e) {
            Log.e(activityTag, "JSONException");
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unknown_error), true);
        } catch (Exception e) {
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unknown_error), true);
            Log.e(activityTag, "Exception");
        }
    }

    /**
     * Same flow as getErrorResponse without the Answers event. Here the final catch shows
     * unauthorized rather than unknown_error, and that is the branch a missing network response
     * reaches.
     */
    public static void getErrorResponse2(final Context context, VolleyError error, String activityTag, final CustomToast myToast, String unknownErrorMessage){

        try {
            if (error instanceof TimeoutError) {
                myToast.showToast((Activity) context, context.getResources().getString(R.string.server_busy), true);
                return;
            }
            String responseBody = new String(error.networkResponse.data, "utf-8");
            Log.i(activityTag, "responseBody " + responseBody);
            JSONObject object = new JSONObject(responseBody);
            final String err = object.optString("err", unknownErrorMessage);
            ((Activity)context).runOnUiThread( new Runnable() {
                public void run() {
                    myToast.showToast((Activity) context, ServerErrorCommands.getServerResponseMessage(context, err), true);
                }
            });
            Log.e(activityTag, "onErrorResponse err= " + err + "jsonObjcet " + object.toString());
        } catch (UnsupportedEncodingException e) {
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unknown_error), true);
            Log.e(activityTag, "UnsupportedEncodingException");
        } catch (JSONException e) {
            Log.e(activityTag, "JSONException");
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unknown_error), true);
        } catch (Exception e) {
            myToast.showToast((Activity) context, context.getResources().getString(R.string.unauthorized), true);
            Log.e(activityTag, "Exception");
        }
    }


    /**
     * Takes a response body that has already been read, not a VolleyError. A body that is not
     * JSON, or any other failure, is only logged and no toast appears.
     */
    public static void getErrorResponse(final Context context, String responseBody, String activityTag, final CustomToast myToast, String unknownErrorMessage){

        try {
            Log.i(activityTag, "responseBody " + responseBody);
            JSONObject object = new JSONObject(responseBody);
            final String err = object.optString("err", unknownErrorMessage);
            ((Activity)context).runOnUiThread( new Runnable() {
                public void run() {
                    myToast.showToast((Activity) context, ServerErrorCommands.getServerResponseMessage(context, err), true);
                }
            });
            Log.e(activityTag, "onErrorResponse err= " + err + "jsonObjcet " + object.toString());
        } catch (JSONException e) {
            Log.e(activityTag, "onErrorResponse", e);
        } catch (Exception e) {
            Log.e(activityTag, "onErrorResponse", e);
        }
    }

    /**
     * Builds a fixed two-entry list, with en_settings and its flag at index 0 and al_settings at
     * index 1, each name taken from the context's current resources.
     */
    public static ArrayList<ItemLanguages> getLanguages(Context context){
        ArrayList<ItemLanguages> languagesItems = new ArrayList<>();

        ItemLanguages item = new ItemLanguages();
        item.setName(context.getResources().getString(R.string.en_settings));
        item.setIvLanguage(context.getResources().getDrawable(R.drawable.us));
        languagesItems.add(item);

        item = new ItemLanguages();
        item.setName(context.getResources().getString(R.string.al_settings));
        item.setIvLanguage(context.getResources().getDrawable(R.drawable.al));
        languagesItems.add(item);

        return languagesItems;
    }

    /**
     * Converts dp to pixels using the display density and truncates toward zero: 10 dp at density
     * 1.5 gives 15, and 3 dp gives 4.5, which becomes 4.
     */
    public static int convertDpToPx(int dps, Context ctx) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dps, ctx.getResources().getDisplayMetrics());
    }

    /**
     * Avoids repeating the brand when the model already starts with it. For example, model "Abc
     * X1" from maker "Abc" yields "Abc X1", while model "X1" yields "Abc X1". The startsWith test
     * is case-sensitive.
     */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }


    /**
     * Upper-cases only the first character and leaves the rest unchanged; null or empty input
     * gives "".
     */
    private static String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }
        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }

    /**
     * Replaces every plus sign with "00" and trims surrounding spaces, so " +12 345 " becomes
     * "0012 345". A null text throws.
     */
    public static String getFormatedPhoneNumber(String text){
        if(text.contains("+"))
            text = text.replace("+", "00");
        Log.i("Utils", "formated text is " + text.trim());
        return text.trim();
    }

    /**
     * On the thread pool executor, it initialises Firebase for ctx, reads the instance ID token
     * and hands it to CommonUtilities.registerGCM. Any exception is caught and printed, and it
     * ends the attempt.
     */
    public static void registerInBackground(final Context ctx) {
        Log.e("GCM", "registerInBackground");
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg = "";
                try {
                    Log.i("GCM", "regid1");
                    if (ctx != null) {
                        Log.i("GCM", "regid2");
                    }
                    FirebaseApp.initializeApp(ctx);
                    String regid = FirebaseInstanceId.getInstance().getToken();
                    Log.i("GCM", "regid3" + ": " + regid);

                    msg = "Device registered, registration ID=" + regid;
                    Log.e("Utils", "registering " + msg);
                    CommonUtilities.registerGCM(ctx, regid);
                } catch (Exception ex) {
                    ex.printStackTrace();
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Null or empty input is false; otherwise the whole sequence must match the platform's
     * EMAIL_ADDRESS pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        return !TextUtils.isEmpty(target) && Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    /**
     * One encoder is created when the class loads and reused by every isPureAscii call.
     */
    static CharsetEncoder asciiEncoder = Charset.forName("US-ASCII").newEncoder();

    /**
     * True only when every character of v can be encoded as US-ASCII.
     */
    public static boolean isPureAscii(String v) {
      return asciiEncoder.canEncode(v);
    }

    /**
     * Whitelist for checkValidPass; a character is allowed only if it occurs somewhere in this
     * string.
     */
    public static String  allowedSymbols = "0123456789qwertzuiopasdfghjklyxcvbnm_ABCDEFGHIJKLMNOPQRSTUVWXYZ-+#$@%*/$.\u0410\u0430\u0411\u0431\u0412\u0432\u0413\u0433\u0414\u0434\u0415\u0435\u0401\u0451\u0416\u0436\u0417\u0437\u0418\u0438\u0419\u0439\u041a\u043a\u041b\u043bM\u043c\u041d\u043d\u041e\u043e\u041f\u043f\u0420\u0440\u0421\u0441\u0422\u0442\u0423\u0443\u0424\u0444\u0425\u0445\u0426\u0446\u0427\u0447\u0428\u0448\u0429\u0449\u042a\u044a\u042b\u044b\u044c\u042d\u044d\u042e\u044e\u042f\u044f\u0451\u0401";

    /**
     * Tests each character, as a one-character string, against allowedSymbols and stops at the
     * first one that is not found. An empty password passes, and a null one throws.
     */
    public static boolean checkValidPass(String pass){

        for(int i = 0; i < pass.length(); i++) {
            if (!allowedSymbols.contains(String.valueOf(pass.charAt(i)))){
                Log.i("Utils", "password contains a symbol that is not allowed");
                return false;
            }
        }
     return true;
    }

    /**
     * Explains a denied permission and offers the app's system settings page; context must be an
     * Activity. The title is the permission text with its digits removed, so "Phone1" shows as
     * "Phone". Only "Location" and "Phone1" show the never-ask-again row. If the user cancels with
     * the box ticked, false is stored under the matching ask key. The dialog is shown only while
     * the activity is not finishing.
     */
    public static void openDialogPermissionDisabled(final Context context, final String permission){
        Log.i("Utils", "openDialogPermissionDisabled");

            final Dialog dialogPermission = new Dialog(context, R.style.DialogTheme);
            dialogPermission.setContentView(R.layout.custom_dialog_standart_confirmation);

            TextView tv = (TextView) dialogPermission.findViewById(R.id.txt_dialog_title);
            tv.setText(permission.replaceAll("\\d", "") + " " + context.getResources().getString(R.string.permission_denied_title));

            tv = (TextView) dialogPermission.findViewById(R.id.txt_dialog_information);
            tv.setText(context.getResources().getString(R.string.permission_denied_desc));


            final RelativeLayout rlAskAgain = (RelativeLayout) dialogPermission.findViewById(R.id.rl_ask_again);
            final CheckBox chBox = (CheckBox) dialogPermission.findViewById(R.id.cb_never_ask);
            if(permission.equals("Location") || permission.equals("Phone1"))
                rlAskAgain.setVisibility(View.VISIBLE);


            Button btn = (Button) dialogPermission.findViewById(R.id.btn_ok);
            btn.setText(context.getResources().getString(R.string.ok_text));
            btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                   dialogPermission.dismiss();
                    Intent intent = new Intent();
                    intent.setAction(
                            android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                    intent.setData(uri);
                    context.startActivity(intent);
                }
            });
            btn = (Button) dialogPermission.findViewById(R.id.btn_cancel);
        btn.setText(context.getResources().getString(R.string.cancel_text));
        btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (permission.equals("Phone1")) {
                    if (chBox.isChecked()) {
                        // "Phone1" stores false under the notifications ask key, not a
                        // phone-specific key.
                        Preferences.putBoolean(context, PREFERENCES_KEY_NOTIFICATIONS_ASK, false);
                    }
                }
                else
                if (permission.equals("Location")) {
                    if (chBox.isChecked()) {
                        Preferences.putBoolean(context, PREFERENCES_KEY_LOCATION_ASK, false);
                    }
                }
                dialogPermission.dismiss();
            }
        });
        if(! ((Activity)context).isFinishing())
        dialogPermission.show();
    }

    /**
     * Turns a birth date into text made of years and months. month is zero-based, as Calendar.set
     * expects, and a date in the future returns the date_of_birth string instead. Example: with a
     * birthday on the 20th of month 5 and today the 10th of month 2, three calendar years later,
     * the age first becomes 2. The months become 12 - (5 - 2) = 9, then (9 + 11) % 12 = 8, giving
     * "2 year 8 month" with the resource words.
     */
    public static String getAge(Context context, int year, int month, int day){

        Calendar dob = Calendar.getInstance();
        Calendar today = Calendar.getInstance();

        dob.set(year, month, day);

        if (dob.compareTo(today) == 1)
            return context.getResources().getString(R.string.date_of_birth);

        int age = today.get(Calendar.YEAR) - dob.get(Calendar.YEAR);

        // Takes off one year when this year's birthday, by month and day, has not yet arrived.
        if (today.get(Calendar.MONTH) < dob.get(Calendar.MONTH) || (today.get(Calendar.MONTH) == dob.get(Calendar.MONTH)
                && today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)))
           age--;

        // Equal months leave 0 here; the day check below can still turn that into 11.
        int months = 0;
        if(today.get(Calendar.MONTH) > dob.get(Calendar.MONTH)){
            months = today.get(Calendar.MONTH) - dob.get(Calendar.MONTH);
        }
        else if(today.get(Calendar.MONTH) < dob.get(Calendar.MONTH)){
            months = 12 - ((dob.get(Calendar.MONTH) - today.get(Calendar.MONTH)));
        }

        // A month not yet full counts one less; in the birthday's own month that is 11.
        if (today.get(Calendar.DAY_OF_MONTH) < dob.get(Calendar.DAY_OF_MONTH)) {
            months = (months + 11) % 12;
        }

        // A zero part is left out; when both parts are zero, as for a birth less than one month
        // ago, the date_of_birth string is returned.
        String ageString = "";
        if(age > 0) {
            ageString = age + " " + context.getResources().getString(R.string.year);
        }

        if(months > 0){
            ageString = ageString + " " + months + " " + context.getResources().getString(R.string.month);
        }

        Log.i("Utils", "age is : " + ageString);

        if(ageString.isEmpty())
            ageString = context.getResources().getString(R.string.date_of_birth);
        return ageString;
    }



    /**
     * Loads the font from assets on the first call and returns the same cached Typeface on every
     * later call.
     */
    public static Typeface getRegularFont(Context context) {
        if (tf_regular == null) {
            tf_regular = Typeface.createFromAsset(context.getAssets(), "fonts/Tele-GroteskFet.ttf");
        }
        return tf_regular;
    }

}
