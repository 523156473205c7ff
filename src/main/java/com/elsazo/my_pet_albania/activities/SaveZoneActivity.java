/*
 * Lets the user set a circular safe zone on a map and saves it to the server. The circle's centre
 * is always the map camera's target, and its radius is in kilometres, changed by holding the plus
 * or minus button. onCreate reads the zone's saved JSON from the shared BaseTabsActivity.info,
 * clamps the radius and picks a starting centre. onMapReady then moves the camera there and draws
 * the first circle, and once the map exists every touch or key event redraws the single circle at
 * the current camera target. The OK button builds the zone JSON and sends it; on an "isok" reply
 * the JSON is written back into the shared info, the map path fragment redraws its zones and the
 * activity finishes.
 */
package com.elsazo.my_pet_albania.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.fragments.FragmentMapPath;
import com.elsazo.my_pet_albania.items.LocaleHelper;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.android.SphericalUtil;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SaveZoneActivity extends Activity {

    TextView title;

    ImageView ivPlus, ivMinus;
    Button btnReady;

    private GoogleMap googleMap;
    /**
     * Radius in kilometres; every circle uses radius * 1000 because CircleOptions takes metres.
     * onCreate replaces this starting value before anything reads it.
     */
    double radius = 0.01;
    /**
     * Where the camera is placed when the map arrives, and the saved centre if OK is pressed
     * before that; (0,0) until onCreate fills it in.
     */
    LatLng LastPosition = new LatLng(0, 0);
    int active;
    int blueTransparentColor = Color.parseColor("#666BCCFF"); //blue mqviluat
    /**
     * Selects the slot being edited: "safe_zone_1" reads and writes zone 1, and any other value
     * reads zone 2.
     */
    String key = "";
    String LOG = "SaveZoneActivity";

    /**
     * Wraps the base context in the saved language before any resource is resolved, so the
     * layout's strings come out in that language; an empty language leaves the system locale.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        String lang = Preferences.getLang(newBase.getApplicationContext());
        if (!lang.isEmpty()) {
            super.attachBaseContext(LocaleHelper.wrap(newBase, lang));
        } else {
            super.attachBaseContext(newBase);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String language = Preferences.getString(this, "language", "");

        if (!language.equals("")) {
            Utils.changeLanguage(this,language);
        }


        setContentView(R.layout.custom_dialog_save_zona);

        // The portrait lock is requested only below Android O; from O on, no orientation request
        // is made here.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // First guess for the centre is the device's current position; the saved zone's centre
        // replaces it below when its JSON parses.
        if (BaseTabsActivity.info != null) {
            LastPosition = new LatLng(BaseTabsActivity.info.getCurrentPosition().getLatitude(), BaseTabsActivity.info.getCurrentPosition().getLongitude());
        }

        Intent i = getIntent();
        active = i.getIntExtra("active", 0);
        // getStringExtra returns null rather than throwing when the extra is missing; key.equals
        // below then throws NullPointerException, and the catch at the second try turns both null
        // and "" into "safe_zone_1".
        try {
            key = i.getStringExtra("key");
        } catch (Exception e) {

            Log.e("SaveZoneActivity","key not found "+(e.toString()));

            key = "";
        }

        try {
            if (key.equals("")) {
                key = "safe_zone_1";
            }
        } catch (Exception e) {
            key = "safe_zone_1";

        }
        title = (TextView) findViewById(R.id.txt_dialog_title);
        ivPlus = (ImageView) findViewById(R.id.btn_plus);
        ivMinus = (ImageView) findViewById(R.id.btn_minus);
        btnReady = (Button) findViewById(R.id.btn_ok);


        // Starting radius of 0.05 km. When the zone JSON parses but has no radius, the clamp
        // raises this to 0.1 km (100 m); when the JSON does not parse, the clamp is skipped and
        // 0.05 km stays.
        radius = 0.05;
        // With no info there is no zone to edit, so the screen closes and returns before anything
        // below reads info.
        if (BaseTabsActivity.info == null) {
            Log.e("SafeZoneActivity", "info object is null");
            finish();
            return;
        }
        String safeZoneJson;
        if (key.equals("safe_zone_1")) {
            safeZoneJson = BaseTabsActivity.info.getSafe_zone_1();
        } else {
            safeZoneJson = BaseTabsActivity.info.getSafeZone2();
        }
        try {
            Log.e("", "jsonSafeZona " + safeZoneJson);
            // Throws for text that is not a JSON object, which sends control to the catch below
            // with the radius still at 0.05.
            JSONObject jsonSafeZona = new JSONObject(safeZoneJson);

            // A missing radius keeps the starting one, clamped below.
            double readLat = jsonSafeZona.optDouble("lat");
            double readLon = jsonSafeZona.optDouble("lon");
            radius = jsonSafeZona.optDouble("radius", radius);
            // Keeps the radius within 0.1 to 5 km, for example 7 becomes 5 and 0.02 becomes 0.1.
            if (radius < 0.1) {
                radius = 0.1;
            }
            if (radius > 5) {
                radius = 5;
            }
            LastPosition = new LatLng(readLat, readLon);
        } catch (Exception e) {
            // Falls back to the device's current position as the centre.
            Log.e("SafeZoneActivity", "no previous safe zones");
            if (BaseTabsActivity.info != null) {
                LastPosition = new LatLng(BaseTabsActivity.info.getCurrentPosition().getLatitude(), BaseTabsActivity.info.getCurrentPosition().getLongitude());
            }
        }


        // Hold-to-repeat. Holding the button grows the radius by 0.005 km (5 m) every 100 ms, so a
        // one-second hold adds about 50 m. The first step is also delayed, so a tap shorter than
        // 100 ms changes nothing. A second ACTION_DOWN while a repeat is pending is ignored, and
        // ACTION_UP or ACTION_CANCEL stops the repeat.
        ivPlus.setOnTouchListener(new View.OnTouchListener() {
            // Non-null exactly while a repeat is scheduled, so it doubles as the "button is held"
            // flag.
            private Handler mHandler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mHandler == null) return true;
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        break;
                }
                // Consuming every event, ACTION_DOWN included, is what makes the view deliver the
                // matching ACTION_UP or ACTION_CANCEL to this listener.
                return true;
            }

            Runnable mAction = new Runnable() {
                @Override
                public void run() {
                    // The limit is checked before the step, so the radius can end up to 0.005 past
                    // 5, for example 4.9975 becomes 5.0025.
                    if (radius < 5) {
                        radius += 0.005;
                    }
                    // clear() removes every overlay, which keeps exactly one circle on the map.
                    // The centre is re-read from the camera each time, so the circle follows
                    // panning. The map is loaded asynchronously and may not be ready yet.
                    if (googleMap != null) {
                        googleMap.clear();

                        CircleOptions cirlceOptions = new CircleOptions()
                                .center(googleMap.getCameraPosition().target)
                                .radius(radius * 1000)
                                .fillColor(blueTransparentColor)
                                .strokeColor(blueTransparentColor)
                                .strokeWidth(5);
                        googleMap.addCircle(cirlceOptions);
                    }
                    // Reschedules itself until ACTION_UP or ACTION_CANCEL removes the callback.
                    mHandler.postDelayed(this, 100);
                }
            };
        });

        // Same hold-to-repeat scheme as the plus button, but each 100 ms step takes 0.005 km (5 m)
        // off the radius.
        ivMinus.setOnTouchListener(new View.OnTouchListener() {
            private Handler mHandler;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (mHandler != null) return true;
                        mHandler = new Handler();
                        mHandler.postDelayed(mAction, 100);
                        break;
                    case MotionEvent.ACTION_UP:
                    case MotionEvent.ACTION_CANCEL:
                        if (mHandler == null) return true;
                        mHandler.removeCallbacks(mAction);
                        mHandler = null;
                        break;
                }
                return true;
            }

            Runnable mAction = new Runnable() {
                @Override
                public void run() {
                    // Checked before the step, so the radius can dip just under 0.1, for example
                    // 0.1025 becomes 0.0975.
                    if (radius > 0.1) {
                        radius -= 0.005;
                    }

                    if (googleMap != null) {
                        googleMap.clear();

                        CircleOptions cirlceOptions = new CircleOptions()
                                .center(googleMap.getCameraPosition().target)
                                .radius(radius * 1000)
                                .fillColor(blueTransparentColor)
                                .strokeColor(blueTransparentColor)
                                .strokeWidth(5);
                        googleMap.addCircle(cirlceOptions);
                    }
                    // Reschedules itself until ACTION_UP or ACTION_CANCEL removes the callback and
                    // clears mHandler.
                    mHandler.postDelayed(this, 100);
                }
            };
        });

        // Any exception while requesting the map is only printed; googleMap then stays null and
        // the activity stays open.
        try {
            // Loading map
            initilizeMap();

        } catch (Exception e) {
            e.printStackTrace();
        }


        btnReady.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved centre is the map's camera target; before the map is there, the
                // position the screen opened at, where the camera is then put.
                LatLng target = googleMap != null ? googleMap.getCameraPosition().target : LastPosition;
                double lat = target.latitude;
                double lon = target.longitude;
                // Rounds to whole metres for the log line, for example 0.12345 km gives 123 m and
                // then 0.123; the JSON below stores the unrounded radius.
                double roundedMetres = Math.round(1000 * radius);
                double roundValue = roundedMetres / 1000;
                try {
                    JSONObject jo = new JSONObject();
                    // The zone covers the whole day and is saved as active.
                    jo.put("time", "00:00-23:59");
                    jo.put("lat", lat);
                    jo.put("lon", lon);

                    Log.e("", "safeZona radius is " + roundValue);

                    jo.put("radius", radius);
                    jo.put("active", 1);

                    // The request is asynchronous; the activity finishes only when the server's
                    // reply reports success.
                    sendZonaSettings(key, jo);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }


    /**
     * Called from onCreate and onResume; once onMapReady has stored the map, the null check makes
     * later calls do nothing.
     */
    private void initilizeMap() {
        if (googleMap == null) {
            MapFragment mapFragment = ((MapFragment) getFragmentManager().findFragmentById(R.id.map));
            mapFragment.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap googleMap1) {
                    googleMap = googleMap1;
                    // Zoom depends on the radius: under 1 km gives 16, under 2 km gives 14, under
                    // 3 km gives 13, otherwise 12. For example, 2.5 km gives zoom 13.
                    if (radius < 1) {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LastPosition, 16));
                    } else if (radius < 2) { //1km deri 2km
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LastPosition, 14));
                    } else if (radius < 3) { //2km deri ne  3km
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LastPosition, 13));
                    } else {
                        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LastPosition, 12)); //mbi 3km
                    }
                    Log.e("", "should add circle radius=" + radius);
                    // The map is fresh here, so the first circle is added without clearing.
                    CircleOptions cirlceOptions = new CircleOptions()
                            .center(googleMap.getCameraPosition().target)
                            .radius(radius * 1000)
                            .fillColor(blueTransparentColor)
                            .strokeColor(blueTransparentColor)
                            .strokeWidth(5);
                    googleMap.addCircle(cirlceOptions);


                    if (googleMap == null)

                    {

                        CustomToast err = new CustomToast();
                        err.showToast(SaveZoneActivity.this, getResources().getString(R.string.error), true);
                    }

                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        initilizeMap();
    }

    /**
     * Runs before any view sees the touch, so while the map is being dragged the circle is redrawn
     * at the moving camera target; the event is then passed on unchanged.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The map is loaded asynchronously and may not be ready yet
        if (googleMap != null) {
            googleMap.clear();
            CircleOptions cirlceOptions = new CircleOptions()
                    .center(googleMap.getCameraPosition().target)
                    .radius(radius * 1000)
                    .fillColor(blueTransparentColor)
                    .strokeColor(blueTransparentColor)
                    .strokeWidth(5);
            googleMap.addCircle(cirlceOptions);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Redraws the circle the same way on every key event before normal dispatch.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (googleMap != null) {
            googleMap.clear();
            CircleOptions cirlceOptions = new CircleOptions()
                    .center(googleMap.getCameraPosition().target)
                    .radius(radius * 1000)
                    .fillColor(blueTransparentColor)
                    .strokeColor(blueTransparentColor)
                    .strokeWidth(5);
            googleMap.addCircle(cirlceOptions);
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Offsets the centre diagonally by radius * sqrt(2) at headings 225 and 45, the corners of a
     * square whose sides are about radius away from the centre. SphericalUtil works in metres, so
     * radius 100 puts each corner about 141.4 m away.
     */
    public LatLngBounds convertCenterAndRadiusToBounds(LatLng center, double radius) {
        LatLng southwest = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 225);
        LatLng northeast = SphericalUtil.computeOffset(center, radius * Math.sqrt(2.0), 45);
        return new LatLngBounds(southwest, northeast);
    }


    /**
     * Sends the zone as a request URL with the watch id, the slot key and the zone JSON as the val
     * parameter. A reply without "isok" true does nothing, and the screen stays open; network and
     * server errors go to Utils.getErrorResponse with a toast.
     */
    private void sendZonaSettings(final String key,final JSONObject mainObject) {

        String url = Utils.baseUrl + "watch/save-settings?id=" + Utils.getWatchId() + "&key=" + key + "&val=" + (mainObject.toString());

        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean isOk = response.optBoolean("isok", false);
                Log.e(LOG, "watch isok " + isOk);
                Log.e(LOG, "settings onresponse");
                if (response.optBoolean("isok", false)) {
                    // Only the exact keys "safe_zone_1" and "safe_zone_2" update the cached info;
                    // FragmentMapPath then redraws from that cache.
                    if (key.equals("safe_zone_1")) {
                        BaseTabsActivity.info.setSafe_zone_1(mainObject.toString());
                    }
                    if (key.equals("safe_zone_2")) {
                        BaseTabsActivity.info.setSafeZone2(mainObject.toString());
                    }
                    FragmentMapPath.drawSafeZonas();
                    MyVolley.init(BaseTabsActivity.activity);
                    finish();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getErrorResponse(SaveZoneActivity.this, error, LOG, new CustomToast(), "");
                Log.e(LOG, "onErrorResponse");
                error.printStackTrace();
            }
        }, new HashMap<String, String>(), true, true);


    }
}
