/*
 * Edits the active hours of one of two safe zones and saves them to the server. onCreate picks the
 * zone key from the intent, reads that zone's stored JSON from the shared BaseTabsActivity.info
 * object and fills two 24-hour time pickers from its "time" field. The save button formats both
 * times as "HH:mm-HH:mm" and packs them into a JSON object with the lat, lon and radius passed in
 * the intent. It then hands that object to sendZonaSettings. Only a response with "isok" true
 * writes the new JSON back into BaseTabsActivity.info, redraws the zones on the map fragment and
 * closes the screen.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.fragments.FragmentMapPath;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PickHourActivity extends Activity {
    protected static final String LOG = "PickHourActivity";
    /**
     * Start and end pickers for the zone's active hours.
     */
    TimePicker tpFrom,tpTo;
    /**
     * Zone key, "safe_zone_1" or "safe_zone_2"; it selects which stored value is read and is also
     * sent as the settings key.
     */
    String key = "";
    TextView txtTitle;
    Button btnSave;


    /**
     * Wraps the base context in the saved language, when one is set, so the activity's resources
     * load in that locale.
     */
    @Override
    protected void attachBaseContext(Context base) {
        final String language = Preferences.getLang(base.getApplicationContext());
        if(!language.isEmpty()) {
            super.attachBaseContext(LocaleHelper.wrap(base, language));
        } else {
            super.attachBaseContext(base);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // change the orientation
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        }

        String language = Preferences.getString(this, "language", "");
        if(!language.equals("")){
            Utils.changeLanguage(this, language);
        }

        setContentView(R.layout.custom_dialog_hour_picker);

        // Initialised with this activity here; sendZonaSettings calls init again with the tabs
        // activity before finishing.
        MyVolley.init(this);
        tpFrom = (TimePicker) findViewById(R.id.tp_from);
        tpFrom.setIs24HourView(true);
        tpTo = (TimePicker) findViewById(R.id.tp_to);
        tpTo.setIs24HourView(true);
        btnSave = (Button) findViewById(R.id.btn_ok);

        txtTitle = (TextView)findViewById(R.id.txt_dialog_title);
        Intent intent = getIntent();
        // Zone centre and radius are not edited here; they are only copied into the saved JSON,
        // and each is 0.0 when its extra is missing.
        final double lat = intent.getDoubleExtra("lat", 0.0);
        final double lon = intent.getDoubleExtra("lon", 0.0);
        final double radius = intent.getDoubleExtra("radius", 0.0);
        Log.e("","safeZona radius is "+radius);
        int active = intent.getIntExtra("active", 0);

       try{
            // getStringExtra returns null when the extra is missing, and the next block turns null
            // or "" into "safe_zone_1".
            key = intent.getStringExtra("key");
        }catch (Exception e){

            Log.e("SaveZoneActivity","key not found "+e.toString());
            key = "";
        }

        try {
            // A null key throws here and lands in the catch, so both null and empty become
            // "safe_zone_1".
            if (key.equals("")){
                key = "safe_zone_1";
            }
        }catch (Exception e){
            key = "safe_zone_1";
        }

        // Both reading the current value and storing the saved one need the shared info object, so
        // the screen closes at once without it.
        if (BaseTabsActivity.info == null){
            Log.e("SafeZoneActivity","info object is null");
            finish();
            return;
        }
        String value;
        // Any key other than "safe_zone_1" reads zone 2's value.
        if (key.equals("safe_zone_1")){
            value = BaseTabsActivity.info.getSafe_zone_1();
        }else {
            value = BaseTabsActivity.info.getSafeZone2();
        }

        Log.d(LOG, "Safe zone value is: " + value);
        try {
            // Expects e.g. {"time":"09:30-18:00"}: splitting on "-" gives "09:30" and "18:00",
            // then splitting on ":" gives 9, 30, 18 and 0 for the pickers.
            JSONObject jsonObject = new JSONObject(value);
            String time = jsonObject.optString("time");
            String from = time.split("-")[0];
            String to = time.split("-")[1];
            int hourFrom =Integer.valueOf(from.split(":")[0]);
            int minuteFrom = Integer.valueOf(from.split(":")[1]);
            int hourTo =Integer.valueOf(to.split(":")[0]);
            int minuteTo = Integer.valueOf(to.split(":")[1]);
            tpFrom.setCurrentHour(hourFrom);
            tpFrom.setCurrentMinute(minuteFrom);
            tpTo.setCurrentHour(hourTo);
            tpTo.setCurrentMinute(minuteTo);

        }catch (JSONException e1){
            // A value that is not JSON gets defaults: 09:00 to 18:00 for zone 1, and 19:00 to
            // 08:00, across midnight, for zone 2.
            if (key.equals("safe_zone_1")) {
                tpFrom.setCurrentHour(9);
                tpFrom.setCurrentMinute(0);
                tpTo.setCurrentHour(18);
                tpTo.setCurrentMinute(0);
            }else if (key.equals("safe_zone_2")){
                tpFrom.setCurrentHour(19);
                tpFrom.setCurrentMinute(0);
                tpTo.setCurrentHour(8);
                tpTo.setCurrentMinute(0);
            }

        }catch (Exception e2){

            // A missing or malformed "time" (no "-" or ":", or non-numeric parts) lands here and
            // is only logged, so the pickers keep their initial time.
            Log.e("PickHourActivity","onErrorResponse Exception");
        }


                String name = intent.getStringExtra("name");

                btnSave.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        Integer hourOfDayFrom = tpFrom.getCurrentHour();
                        String fromHour = hourOfDayFrom + "";

                        // Zero-pads single digits: hour 7 gives 7/10 == 0 and becomes "07", while
                        // hour 14 stays "14".
                        if (hourOfDayFrom/10 == 0){

                            fromHour = "0"+hourOfDayFrom;
                        }

                        Integer minuteFrom = tpFrom.getCurrentMinute();
                        String fromMinute = minuteFrom +"";
                        if (minuteFrom/10 == 0){

                            fromMinute = "0"+fromMinute;
                        }
                        String from = fromHour+":"+fromMinute;

                        Integer hourOfDayTo = tpTo.getCurrentHour();
                        String toHour = hourOfDayTo + "";

                        if (hourOfDayTo/10 == 0){

                            toHour = "0"+hourOfDayTo;
                        }


                        Integer minuteTo = tpTo.getCurrentMinute();
                        String toMinute = minuteTo +"";
                        if (minuteTo/10 == 0){

                            toMinute = "0"+minuteTo;
                        }
                        String to = toHour+":"+toMinute;


                        Log.e(LOG, "safezona from "+from);
                        Log.e(LOG, "safezona to "+to);

                        try {
                            JSONObject object = new JSONObject();

                            // E.g. "07:05-18:00", the same format onCreate parses back.
                            object.put("time", from+"-"+to);
                            object.put("lat", lat);
                            object.put("lon", lon);
                            Log.e("","safeZona radius is "+radius);
                            object.put("radius", radius);
                            // Saving always marks the zone active, whatever the intent's "active"
                            // extra held.
                            object.put("active", 1);
                            sendZonaSettings(key,object);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
    }


    private void sendZonaSettings(final String key, final JSONObject mainObject) {
        // Settings go as query parameters: the watch id, the zone key and the JSON text as val;
        // the hashmap passed along is empty.
        String url = Utils.baseUrl + "watch/save-settings?id=" + Utils.getWatchId() + "&key=" + key + "&val=" + mainObject.toString();
        HashMap<String, String> hashmap = new HashMap<>();
        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.e(LOG,"watch isok "+response.optBoolean("isok", false));
                Log.e(LOG, "settings onresponse");
                // Without "isok" true, nothing changes and the screen stays open with no message.
                if (response.optBoolean("isok", false)) {


                    if (key.equals("safe_zone_1")){
                        // Keeps the shared info in step with the server, so the map redraw and a
                        // reopened screen use the new hours.
                        BaseTabsActivity.info.setSafe_zone_1(mainObject.toString());
                    }
                    if (key.equals("safe_zone_2")){
                        BaseTabsActivity.info.setSafeZone2(mainObject.toString());
                    }


                    // Redraws the zones on the map from the updated info before the screen closes.
                    FragmentMapPath.drawSafeZonas();
                    MyVolley.init(BaseTabsActivity.activity);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error){
                // Failures are reported through Utils.getErrorResponse with a CustomToast; the
                // screen stays open so the user can save again.
                Utils.getErrorResponse(PickHourActivity.this, error, LOG, new CustomToast(), "");
                Log.e(LOG, "onErrorResponse");
                error.printStackTrace();
            }
        }, hashmap, true, true);
    }
}
