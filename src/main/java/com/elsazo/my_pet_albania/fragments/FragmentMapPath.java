/*
 * Shows a tracked watch's position history on a Google map, with a day picker, an animated replay
 * and two safe-zone circles. Once the map is ready, getAllDays asks the server for today's points
 * and the list of days that have data. Picking a day calls getDatePositions. Both answers pass
 * through checkMagnetMarkers, which thins out points that barely moved when the magnet option is
 * on, and then updateMarkers redraws the map. Replay posts mStatusChecker on a Handler, adding one
 * marker per tick until the points run out or stopRepeatingTask resets it. Safe zones are JSON
 * strings in the static BaseTabsActivity.info; the view, map, toggles and circles are static, so
 * drawSafeZonas needs onCreateView and onMapReady to have run first.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.activities.MainActivity;
import com.elsazo.my_pet_albania.activities.SaveZoneActivity;
import com.elsazo.my_pet_albania.items.ItemPath;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Takes taps from the day list and the map's loaded callback, which does nothing here.
 */
public class FragmentMapPath extends Fragment implements AdapterView.OnItemClickListener, GoogleMap.OnMapLoadedCallback {

    /**
     * Static, so it outlives a single view creation; drawSafeZonas finds the toggle buttons
     * through it.
     */
    private static View v;
    private static final String LOG = "FragmentMapPath";
    TextView txtDays;
    /**
     * Also reassigned by drawSafeZonas from the static view, so they always point into the latest
     * layout.
     */
    static ToggleButton tbSaveZona1, tbSaveZona2;
    RelativeLayout rlSaveZone1, rlSaveZone2;
    RelativeLayout rlListDown, rlMagnet;
    RelativeLayout rlPlayMarkers;
    ImageView ivPlay, ivMagnet;
    /**
     * Used for both the fill and the stroke of each safe-zone circle.
     */
    static int blueTransparentColor = Color.parseColor("#666BCCFF");
    TextView txtSelectedDay;
    /**
     * Set only in onMapReady; every drawing path uses it, so none of them may run before that
     * callback.
     */
    private static GoogleMap map;
    /**
     * Centre and radius of each zone as last parsed by drawSafeZonas; the radius is stored
     * unscaled and multiplied by 1000 when drawn.
     */
    public static double lat1, long1, lat2, long2, radius1, radius2;
    static Circle circle1, circle2;
    Activity activity;
    CameraUpdate cu;
    Dialog dialogSpeedLimit, dialogSaveZona;
    public static int mSelectedSpeedLimit;
    String selectedSpeedLimit = "";
    /**
     * While true, the toggle listeners ignore check changes, so the setChecked calls that sync
     * stored state are not sent to the server; onCreateView sets it and drawSafeZonas clears it at
     * its end.
     */
    public static boolean firstTime = true;
    /**
     * Whether the day list is open; the current-day row flips it and a day pick clears it.
     */
    boolean daysVisability = false;
    /**
     * Days in dd.MM.yyyy form or the localized today text, kept in the same order as daysConverted
     * so one list position indexes both.
     */
    List<String> days = new ArrayList<String>();
    /**
     * Labels shown by the day list: the day part plus the localized month name, or the today text.
     */
    List<String> daysConverted = new ArrayList<String>();
    /**
     * Points of the day being shown; replaced by a new list on each request, which lets a late
     * answer tell that it is stale.
     */
    ArrayList<ItemPath> selectedDay = new ArrayList<ItemPath>();
    HashMap<String, ItemPath> list = new HashMap<String, ItemPath>();
    /**
     * Milliseconds between replay ticks, set by updateStatus to 1000, 500 or 250.
     */
    private int mInterval = 1000;
    ListView lvDays;
    private Handler mHandler;
    String selectedDate = "";
    /**
     * isVisible mirrors the last visible hint and gates the timed refresh; magnet is the stored
     * thinning switch.
     */
    private boolean isVisible = true, magnet;
    /**
     * True while no replay is running, so the next play press clears the map and starts the ticks.
     */
    boolean start = true;
    /**
     * Replay speed step: 1, 2, 3, then 999, which makes the next press stop the replay.
     */
    int speed = 1;
    /**
     * One-shot refresh timer, made when the page becomes visible and cancelled when it is hidden
     * or its view is destroyed.
     */
    Timer timer;

    /**
     * Index into the thinned list of the next marker the replay adds.
     */
    int markerNumber = 0;
    LatLng LastPosition;
    CustomToast myToast;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without the shared info object there are no zones to show, so the user is sent to
        // MainActivity and this activity closes; returning null leaves the fragment without a
        // view.
        if (BaseTabsActivity.info == null) {
            Log.e(LOG, "info is null");
            Intent i = new Intent(activity, MainActivity.class);
            startActivity(i);
            activity.finish();
            return null;
        }

        myToast = new CustomToast();
        // Reset so the toggle listeners stay silent until drawSafeZonas has synced the buttons
        // again.
        firstTime = true;
        // The static view may still hang on the parent of an earlier creation; if inflation throws
        // below, v keeps that view, so it is detached first so it can be returned again.
        if (v != null) {
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null) {
                parent.removeView(v);
            }
        }
        try {
            v = inflater.inflate(R.layout.fragment_map_path, container, false);
        } catch (InflateException e) {
        }

        rlSaveZone1 = (RelativeLayout) v.findViewById(R.id.rl_savezone1);
        rlSaveZone2 = (RelativeLayout) v.findViewById(R.id.rl_savezone2);
        txtDays = (TextView) v.findViewById(R.id.txt_chosed_day);
        rlPlayMarkers = (RelativeLayout) v.findViewById(R.id.rl_play);
        rlMagnet = (RelativeLayout) v.findViewById(R.id.rl_magnet);
        ivPlay = (ImageView) v.findViewById(R.id.iv_play);
        ivMagnet = (ImageView) v.findViewById(R.id.iv_magnet);

        txtSelectedDay = (TextView) v.findViewById(R.id.txt_chosed_day);
        // The fragment instance can outlive its view while getAllDays appends again, so the old
        // labels are dropped here.
        daysConverted.clear();
        lvDays = (ListView) v.findViewById(R.id.lv_days_moves);
        ArrayAdapter<String> adp = new ArrayAdapter<String>(activity, R.layout.item_days_picker, R.id.txt_days,
                daysConverted);
        lvDays.setAdapter(adp);
        lvDays.setOnItemClickListener(this);
        // Created on the main thread here, so replay ticks posted to it run on the UI thread.
        mHandler = new Handler();

        rlListDown = (RelativeLayout) v.findViewById(R.id.rl_currnet_day);
        rlListDown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap on the current-day row opens or closes the day list.
                if (!daysVisability) {
                    daysVisability = true;
                    lvDays.setVisibility(View.VISIBLE);
                } else {
                    daysVisability = false;
                    lvDays.setVisibility(View.GONE);
                }
            }
        });

        rlPlayMarkers.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startMarkerPlay();
            }
        });

        // Magnet defaults to on when it was never stored.
        magnet = Preferences.getBoolean(activity, "Magnet", true);
        if (magnet) {
            ivMagnet.setImageDrawable(activity.getResources().getDrawable(R.drawable.magnet_on));
        } else {
            ivMagnet.setImageDrawable(activity.getResources().getDrawable(R.drawable.magnet_off));
        }
        rlMagnet.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The flip is stored, any replay is reset, and the current day is redrawn with or
                // without thinning; checkMagnetMarkers also swaps the icon.
                magnet = !magnet;
                Preferences.putBoolean(activity, "Magnet", magnet);
                stopRepeatingTask();
                updateMarkers(checkMagnetMarkers(selectedDay));
            }
        });

        // Drawing can only start once the map is ready, so the map type and the first day request
        // wait for this callback.
        SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        mapFragment.getMapAsync(new OnMapReadyCallback() {

            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setOnMapLoadedCallback(FragmentMapPath.this);
                showStoredMapType();
                // The days are asked for once the map is there, as their answer draws on it.
                getAllDays();
            }
        });
        Log.e(LOG, "123 onCreateView");
        if (BaseTabsActivity.info != null) {
            final String safeZona1 = BaseTabsActivity.info.getSafe_zone_1();
            tbSaveZona1 = (ToggleButton) v.findViewById(R.id.tb_savezone1);
            Log.e(LOG, "safe zone 1  " + safeZona1);
            try {
                JSONObject json = new JSONObject(safeZona1);
                // A missing active field counts as 0, so the toggle is unchecked; no listener
                // fires yet because the listeners are attached further down.
                int active = json.optInt("active", 0);
                if (active == 0) {
                    tbSaveZona1.setChecked(false);
                } else {
                    tbSaveZona1.setChecked(true);
                }
            } catch (JSONException e) {
                // A zone string that doesn't parse as JSON leaves its toggle unchecked.
                tbSaveZona1.setChecked(false);
                e.printStackTrace();
            }

            final String safeZona2 = BaseTabsActivity.info.getSafeZone2();
            tbSaveZona2 = (ToggleButton) v.findViewById(R.id.tb_savezone2);
            Log.e(LOG, "safe zone 2  " + safeZona2);
            try {
                JSONObject json = new JSONObject(safeZona2);
                int active = json.optInt("active", 0);
                if (active == 0) {
                    tbSaveZona2.setChecked(false);
                } else {
                    tbSaveZona2.setChecked(true);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                tbSaveZona2.setChecked(false);
            }

            tbSaveZona1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // Changes made while firstTime is true come from code syncing the button, not
                    // from the user, and are not sent.
                    if (!firstTime) {
                        try {
                            JSONObject json = new JSONObject(BaseTabsActivity.info.getSafe_zone_1());
                            // Rebuilt from the zone as it stands now.
                            // Only the active flag changes; the other fields are sent as stored.
                            json.remove("active");
                            json.put("active", isChecked ? 1 : 0);
                            // The toggle is disabled until the server answers, and info is updated
                            // only when the answer reports success.
                            sendNewSettings("safe_zone_1", json, tbSaveZona1);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            tbSaveZona2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (!firstTime) {
                        try {
                            JSONObject json = new JSONObject(BaseTabsActivity.info.getSafeZone2());
                            json.remove("active");
                            json.put("active", isChecked ? 1 : 0);
                            // Same flow as zone 1, with the second zone's key and stored JSON.
                            sendNewSettings("safe_zone_2", json, tbSaveZona2);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                }
            });

            // Tapping a zone row opens SaveZoneActivity with the zone's key and its current toggle
            // state as 1 or 0.
            rlSaveZone1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSaveZona1();
                }
            });
            rlSaveZone2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    setSaveZona2();
                }
            });
        }

        return v;
    }

    /**
     * Requests the watch history without a day; the answer holds today's points and a list of days
     * that have data. Today's points fill selectedDay, and days and daysConverted each get one
     * entry per usable day. If today has points they are drawn. Otherwise the first listed day is
     * requested, and with no days at all the camera zooms out. The returned reference is the days
     * field itself, which the callback fills.
     */
    private List<String> getAllDays() {
        // A fresh list, so a late answer to an earlier getDatePositions call no longer matches its
        // askedDay and is dropped.
        selectedDay = new ArrayList<ItemPath>();

        days.clear();
        String url = Utils.baseUrl + "watch/history/position?id=" + Utils.getWatchId();
        Log.e(LOG, "url for getDays " + url);
        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                Log.e(LOG, "markers 2");
                // Nothing changes when the server does not report success.
                boolean isOk = response.optBoolean("isok", false);
                if (isOk) {
                    JSONObject json = response.optJSONObject("data");

                    JSONArray todayPoints = json.optJSONArray("today");
                    for (int i = 0; i < todayPoints.length(); i++) {

                        JSONObject jsonPoint = todayPoints.optJSONObject(i);
                        ItemPath it = new ItemPath();
                        it.setTakenAt(jsonPoint.optString("takenat"));
                        it.setLatitude(jsonPoint.optDouble("latitude"));
                        it.setLongitude(jsonPoint.optDouble("longitude"));
                        it.setType(jsonPoint.optString("type"));
                        Log.e(LOG, "new position for today");
                        selectedDay.add(it);
                    }

                    // Today's date in the server's yyyy-MM-dd form, used to give today's entry the
                    // localized today text instead of a date.
                    SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd");
                    String thisDay = f.format(new Date());
                    JSONArray arr = json.optJSONArray("days");
                    for (int i = 0; i < arr.length(); i++) {
                        JSONObject jsonObj = arr.optJSONObject(i);
                        Log.e(LOG, "days in path " + arr.optJSONObject(i));
                        String day = jsonObj.optString("day", "");
                        // An all-zero day is skipped entirely, so it gets no entry in either list.
                        if (!day.equals("0000-00-00")) {
                            // A yyyy-MM-dd day splits into year, month and day parts; days stores
                            // them as dd.MM.yyyy for getDatePositions, and daysConverted stores
                            // the day part plus the month name.
                            String[] daySplitted = day.split("-");
                            String year = daySplitted[0];
                            String month = daySplitted[1];
                            String date = daySplitted[2];
                            if (thisDay.equals(day)) {
                                days.add(activity.getResources().getString(R.string.today_text));
                                daysConverted.add(activity.getResources().getString(R.string.today_text));

                            } else {
                                days.add(date + "." + month + "." + year);
                                String monthName = "";
                                // A month outside 01 to 12 leaves monthName empty, so the label is
                                // the day part followed by a space.
                                switch (month) {
                                    case "01":
                                        monthName = activity.getResources().getString(R.string.january);
                                        break;
                                    case "02":
                                        monthName = activity.getResources().getString(R.string.february);
                                        break;
                                    case "03":
                                        monthName = activity.getResources().getString(R.string.march);
                                        break;
                                    case "04":
                                        monthName = activity.getResources().getString(R.string.april);
                                        break;
                                    case "05":
                                        monthName = activity.getResources().getString(R.string.may);
                                        break;
                                    case "06":
                                        monthName = activity.getResources().getString(R.string.june);
                                        break;
                                    case "07":
                                        monthName = activity.getResources().getString(R.string.july);
                                        break;
                                    case "08":
                                        monthName = activity.getResources().getString(R.string.august);
                                        break;
                                    case "09":
                                        monthName = activity.getResources().getString(R.string.september);
                                        break;
                                    case "10":
                                        monthName = activity.getResources().getString(R.string.october);
                                        break;
                                    case "11":
                                        monthName = activity.getResources().getString(R.string.november);
                                        break;
                                    case "12":
                                        monthName = activity.getResources().getString(R.string.december);
                                        break;

                                }
                                daysConverted.add(date + " " + monthName);
                            }
                        }
                    }
                    // The day list's adapter wraps daysConverted, filled above.
                    ((ArrayAdapter<?>) lvDays.getAdapter()).notifyDataSetChanged();
                    try {
                        // The label starts at today and is overwritten below when today has no
                        // points and another day is loaded.
                        txtSelectedDay.setText(activity.getResources().getString(R.string.today_text));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Log.e(LOG, "markers 3" + selectedDay.toString());
                    // Today's points take priority; only when there are none is the first listed
                    // day fetched and labelled.
                    if (selectedDay.size() > 0) {
                        stopRepeatingTask();
                        updateMarkers(checkMagnetMarkers(selectedDay));
                    } else {
                        if (days.size() > 0) {
                            // Entries in days are in dd.MM.yyyy or today-text form, which
                            // getDatePositions converts back.
                            getDatePositions(days.get(0));
                            txtSelectedDay.setText(daysConverted.get(0));
                        } else {
                            // With no days at all, the camera shows the whole world around 0,0 at
                            // zoom 1.
                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(0, 0), 1.0f));
                        }
                    }
                    try {
                        // When selectedDay is empty, get(0) throws and LastPosition keeps its old
                        // value.
                        LastPosition = new LatLng(selectedDay.get(0).getLatitude(), selectedDay.get(0).getLongitude());
                    } catch (Exception e) {
                    }
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getErrorResponse(activity, error, LOG, myToast, "");
                Log.e(LOG, "onErrorResponse");
                error.printStackTrace();
            }
        }, new HashMap<String, String>(), true, true);
        return days;

    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, preferences and starting activities, including inside network
        // callbacks.
        this.activity = activity;
    }

    /**
     * Stops playback so no more posted ticks add markers after the view is gone, and cancels the
     * pending info refresh.
     */
    @Override
    public void onDestroyView() {
        stopRepeatingTask();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.e(LOG, "on selected day clicked");
        // The position indexes days and daysConverted alike, because getAllDays fills them in
        // step.
        selectedDate = days.get(position);
        getDatePositions(selectedDate);
        txtSelectedDay.setText(daysConverted.get(position));

        daysVisability = false;
        lvDays.setVisibility(View.GONE);
        // Any replay of the previous day is reset, so pending ticks stop adding its points.
        stopRepeatingTask();

    }

    /**
     * Turns a dd.MM.yyyy day or the today text into yyyy-MM-dd and requests that day's points. The
     * callback fills the fresh selectedDay and redraws it through checkMagnetMarkers and
     * updateMarkers. The returned list is that same fresh list, filled once the answer arrives.
     */
    private ArrayList<ItemPath> getDatePositions(String date) {

        Log.e(LOG, "date= " + date);
        String selectedDateReversed = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Default used for the today text: the current date in server form.
        selectedDateReversed = format.format(new Date());
        if (!date.equals(activity.getResources().getString(R.string.today_text))) {
            try {
                // The three dot-separated parts are rebuilt in reverse order with dashes; a string
                // without three parts throws, and the day sent is empty.
                String[] selDate = date.split("\\.");
                selectedDateReversed = selDate[2] + "-" + selDate[1] + "-" + selDate[0];
            } catch (Exception e) {
                e.printStackTrace();
                selectedDateReversed = "";
            }
        }

        String url = Utils.baseUrl + "watch/history/position?id=" + Utils.getWatchId() + "&day=" + selectedDateReversed;

        Log.e(LOG, "gateDatePositions url " + url);
        selectedDay = new ArrayList<ItemPath>();
        // Holds this request's own list, so its callback can tell whether a newer request has
        // replaced selectedDay.
        final ArrayList<ItemPath> askedDay = selectedDay;

        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                // A day picked since has replaced this one; only its own answer fills and draws it.
                if (askedDay != selectedDay) {
                    return;
                }
                boolean isOk = response.optBoolean("isok", false);
                Log.e(LOG, "watch isok " + isOk);
                if (isOk) {
                    try {
                        // If data or day is missing, the exception leaves the list empty, yet the
                        // map is still redrawn below.
                        JSONArray arr = response.getJSONObject("data").getJSONArray("day");
                        for (int i = 0; i < arr.length(); i++) {
                            Log.e(LOG, "position found");
                            JSONObject json = arr.optJSONObject(i);
                            ItemPath item = new ItemPath();
                            item.setTakenAt(json.optString("takenat"));
                            item.setLatitude(json.optDouble("latitude"));
                            item.setLongitude(json.optDouble("longitude"));
                            item.setType(json.optString("type"));
                            selectedDay.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs even when isok is false, which clears the map down to the safe zones.
                updateMarkers(checkMagnetMarkers(selectedDay));
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getErrorResponse(activity, error, LOG, myToast, "");
                error.printStackTrace();
            }
        }, new HashMap<String, String>(), true, true);
        return selectedDay;
    }

    /**
     * Clears the map, redraws the safe zones, then adds one marker per point, titled with its
     * takenat text from index 11 on. With a takenat of the form yyyy-MM-dd HH:mm:ss, that is the
     * HH:mm:ss part. It then fits the camera around all markers with 150 px padding. A point whose
     * data throws is skipped by the catch; with no points at all, building the bounds throws and
     * the camera stays where it was.
     */
    private void updateMarkers(ArrayList<ItemPath> list) {
        Log.e(LOG, "markers 1");
        // clear also removes the circles, so drawSafeZonas has to follow.
        map.clear();
        drawSafeZonas();

        LatLngBounds.Builder builder = new LatLngBounds.Builder();

        for (int i = 0; i < list.size(); i++) {
            // adds markers to the map
            try {

                ItemPath it = list.get(i);
                Log.e(LOG, "marker date is " + it.getTakenAt());
                Marker ma = map.addMarker(new MarkerOptions().position(new LatLng(it.getLatitude(), it.getLongitude()))
                        .title(it.getTakenAt().substring(11)));
                builder.include(ma.getPosition());
                // Type gprs, in any letter case, gets the gprs icon; every other type gets the
                // gps2 icon.
                if (it.getType().equalsIgnoreCase("gprs")) {
                    ma.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gprs));
                } else {
                    ma.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gps2));
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        try {
            cu = CameraUpdateFactory.newLatLngBounds(builder.build(), 150);
            if (list.size() > 0) {
                LastPosition = new LatLng(list.get(0).getLatitude(), list.get(0).getLongitude());
            }
            map.animateCamera(cu);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Required by the callback interface; nothing here waits for the map to finish loading.
     */
    @Override
    public void onMapLoaded() {
    }

    /**
     * Each press steps the replay. When idle with points, a press clears the map and runs the
     * first tick at once. Presses one to three set the interval to 1000, 500 and 250 ms with
     * matching icons, and a fourth press stops the replay and redraws the whole day. The interval
     * set in a press only applies to ticks posted after it. With no points, the map is left alone
     * but the speed and icon still step.
     */
    private void startMarkerPlay() {
        if (start && selectedDay.size() > 0) {
            Log.e(LOG, "markers 1");
            // The replay builds the markers up from an empty map; the safe zones return when
            // stopRepeatingTask redraws them.
            map.clear();

            startRepeatingTask();
            start = false;
        }
        if (speed == 1) {
            Log.e(LOG, "markers 2");
            ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.film_21));
            updateStatus(1000);
            speed++;
        } else if (speed == 2) {
            Log.e(LOG, "markers 3");
            ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.film_22));
            updateStatus(500);
            speed++;
        } else if (speed == 3) {
            Log.e(LOG, "markers 4");
            ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.film_23));
            updateStatus(250);
            // 999 marks the last step, so the next press stops the replay.
            speed = 999;
        } else if (speed == 999) {
            stopRepeatingTask();
            updateMarkers(checkMagnetMarkers(selectedDay));
        }

    }

    /**
     * One replay tick: it thins selectedDay again, adds the marker at markerNumber with its info
     * window open, and reposts itself after mInterval. Once every point has been shown, it resets
     * through stopRepeatingTask.
     */
    Runnable mStatusChecker = new Runnable() {

        @Override
        public void run() {
            ArrayList<ItemPath> list = checkMagnetMarkers(selectedDay);
            if (markerNumber < list.size()) {
                try {
                    Log.e(LOG, "markerNUmber is " + markerNumber);
                    ItemPath it = list.get(markerNumber);
                    // Advanced before drawing, so a point whose drawing throws is skipped rather
                    // than retried on every tick.
                    markerNumber += 1;
                    Marker ma = map.addMarker(new MarkerOptions()
                            .position(new LatLng(it.getLatitude(), it.getLongitude()))
                            .title(it.getTakenAt().substring(11)));

                    Log.e(LOG, "marker is title shown " + ma.isInfoWindowShown());

                    if (it.getType().equalsIgnoreCase("gprs")) {
                        ma.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gprs));
                        ma.showInfoWindow();

                    } else {
                        ma.setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gps2));
                        ma.showInfoWindow();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Posted only while points remain, so the chain ends by itself.
                mHandler.postDelayed(mStatusChecker, mInterval);
            } else {
                stopRepeatingTask();
                Log.e(LOG, "markers 6");
            }

        }
    };

    /**
     * Runs the first tick at once on the calling thread; later ticks come from mHandler.
     */
    void startRepeatingTask() {
        mStatusChecker.run();
    }

    /**
     * Puts the replay back to idle: start true, speed 1, markerNumber 0, the idle play icon, no
     * pending tick, and the safe zones redrawn. Any exception is logged and ignored.
     */
    void stopRepeatingTask() {
        try {
            start = true;
            speed = 1;
            markerNumber = 0;
            ivPlay.setImageDrawable(activity.getResources().getDrawable(R.drawable.film_2));
            mHandler.removeCallbacks(mStatusChecker);
            drawSafeZonas();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Read by the next postDelayed in mStatusChecker.
     */
    private void updateStatus(int interval) {
        mInterval = interval;
    }

    /**
     * Sends the key and the JSON text as query values to save-settings, disabling sender until an
     * answer or an error comes back. On isok a toast is shown, and for the two zone keys the
     * stored info string is replaced and the circles are redrawn. Any other answer leaves info and
     * the toggle as they are.
     */
    private void sendNewSettings(final String key, final JSONObject json, final View sender) {
        if (sender != null) {
            sender.setEnabled(false);
        }

        final String url = Utils.baseUrl + "watch/save-settings" + "?id=" + Utils.getWatchId() + "&key=" + key + "&val="
                + json.toString();
        Log.d(LOG, "limit&zonas url " + url);
        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (sender != null) {
                    sender.setEnabled(true);
                }

                boolean isOk = response.optBoolean("isok", false);
                if (isOk) {
                    try {
                        myToast.showToast(activity, activity.getResources().getString(R.string.request_send_text),
                                false);
                    } catch (Exception e) {
                        Log.e(LOG, "exception in toast " + e.toString());
                    }
                    if (key.equals("safe_zone_1")) {

                        // Stored before redrawing, because drawSafeZonas reads the zone back from
                        // info.
                        BaseTabsActivity.info.setSafe_zone_1(json.toString());
                        drawSafeZonas();
                    }
                    if (key.equals("safe_zone_2")) {
                        BaseTabsActivity.info.setSafeZone2(json.toString());
                        drawSafeZonas();
                    }

                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                if (sender != null) {
                    sender.setEnabled(true);
                }
                Utils.getErrorResponse(activity, error, LOG, myToast, "");
                Log.e(LOG, "onErrorResponse");
                error.printStackTrace();
            }
        }, new HashMap<String, String>(), true, true);

    }

    private void setSaveZona1() {
        Intent i = new Intent(activity, SaveZoneActivity.class);
        i.putExtra("active", tbSaveZona1.isChecked() ? 1 : 0);
        i.putExtra("key", "safe_zone_1");
        startActivity(i);
    }

    private void setSaveZona2() {
        Intent i = new Intent(activity, SaveZoneActivity.class);
        i.putExtra("active", tbSaveZona2.isChecked() ? 1 : 0);
        i.putExtra("key", "safe_zone_2");
        startActivity(i);
    }

    // DRAWING SAFE ZONAS
    public static void drawSafeZonas() {
        // Removes both old circles, then builds a new circle for each zone from its JSON lat, lon
        // and radius. An active value of 0 removes the new circle again and unchecks the toggle;
        // any other value checks it. A zone that doesn't parse gets no circle. The method is
        // static and relies on the static view and map.
        String safeZona = BaseTabsActivity.info.getSafe_zone_1();
        // Looked up again from the static view, so the field tracks the current layout.
        tbSaveZona1 = (ToggleButton) v.findViewById(R.id.tb_savezone1);
        Log.e(LOG, "safe zone 1  " + safeZona);
        if (circle1 != null) {
            circle1.remove();
        }
        if (circle2 != null) {
            circle2.remove();
        }
        try {
            JSONObject json = new JSONObject(safeZona);
            lat1 = json.optDouble("lat");
            long1 = json.optDouble("lon");
            radius1 = json.optDouble("radius");
            // The radius is scaled by 1000, so a stored radius of 2 draws a 2000 m circle.
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(lat1, long1)) // set center
                    .radius(radius1 * 1000) // set radius in meters
                    .fillColor(blueTransparentColor).strokeColor(blueTransparentColor)
                    .strokeWidth(5);
            circle1 = map.addCircle(circleOptions);
            int active = json.optInt("active", 0);
            if (active == 0) {
                // The listener fires only if this changes the checked state; on the first sync
                // firstTime is still true, so nothing is sent.
                tbSaveZona1.setChecked(false);
                circle1.remove();
            } else {
                tbSaveZona1.setChecked(true);
            }
        } catch (JSONException e) {
            Log.e(LOG, "Json exception safe zone 1");
            e.printStackTrace();
        }

        String safeZona2 = BaseTabsActivity.info.getSafeZone2();
        tbSaveZona2 = (ToggleButton) v.findViewById(R.id.tb_savezone2);
        Log.e(LOG, "safe zone 2  " + safeZona2);
        try {
            JSONObject json = new JSONObject(safeZona2);
            lat2 = json.optDouble("lat");
            long2 = json.optDouble("lon");
            radius2 = json.optDouble("radius");
            CircleOptions circleOptions = new CircleOptions().center(new LatLng(lat2, long2)) // set center
                    .radius(radius2 * 1000) // set radius in meters
                    .fillColor(blueTransparentColor).strokeColor(blueTransparentColor)
                    .strokeWidth(5);
            circle2 = map.addCircle(circleOptions);
            int active = json.optInt("active", 0);
            if (active == 0) {
                tbSaveZona2.setChecked(false);
                circle2.remove();
            } else {
                tbSaveZona2.setChecked(true);
            }

        } catch (JSONException e) {
            Log.e(LOG, "Json exception safe zone 2");
            e.printStackTrace();
        }
        // Only after this first full sync may toggle changes reach the server.
        firstTime = false;

    }

    @Override
    public void onResume() {
        super.onResume();
        // Skipped while the map is not ready yet; onMapReady shows the stored type then.
        if (map != null) {
            showStoredMapType();
        }
    }

    /** Stored map type 1 means normal; any other value means satellite. */
    private void showStoredMapType() {
        int mapPref = Preferences.getInt(activity, "map_type", 1);
        if (mapPref == 1) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Runs when the fragment's visible hint changes. Becoming visible asks the activity for fresh
     * info once and schedules a single refresh after 1000*60*30 ms, that is 30 minutes; becoming
     * hidden cancels that timer. If this runs before onAttach, activity is still null, and the
     * cast call throws into the catch.
     */
    @Override
    public void setUserVisibleHint(boolean visible) {
        Log.e(LOG, "123 onsetUserVisibleHint " + visible);
        isVisible = visible;
        if (isVisible) {
            try {
                ((BaseTabsActivity) activity).getInfo(false, true);
                Log.e(LOG, "Update info()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (!visible) {
            if (timer != null) {
                timer.cancel();
                timer.purge();
                timer = null;
            }
        } else {
            if (timer == null && visible) {
                timer = new Timer();
                // schedule with a single delay runs the task once; it runs on the timer's own
                // thread and checks isVisible at that moment.
                timer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        if (isVisible) {
                            try {
                                ((BaseTabsActivity) activity).startPosition = 1;
                                ((BaseTabsActivity) activity).getInfo(true, true);
                                Log.e(LOG, "Update info()");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 1000 * 60 * 30);
            }
        }
        // An empty stored zone string unchecks its toggle; the null checks cover calls made before
        // any view exists.
        if (BaseTabsActivity.info != null) {
            if (BaseTabsActivity.info.getSafe_zone_1().equals("")) {
                if (tbSaveZona1 != null) {
                    tbSaveZona1.setChecked(false);
                }

            }
            if (BaseTabsActivity.info.getSafeZone2().equals("")) {
                if (tbSaveZona2 != null) {
                    tbSaveZona2.setChecked(false);
                }
            }
        }

        super.setUserVisibleHint(visible);
    }

    /**
     * Thins a day's points. The first point is always kept. After it, a GPS point is kept when its
     * latitude or longitude differs from the last kept point by more than 0.0005 degrees, and a
     * GPRS point when either differs by more than 0.005; points of other types are never kept. For
     * example, a GPS point 0.0003 away is dropped, while one 0.0006 away is kept and becomes the
     * new reference. The thinned list is returned only while magnet is on; lists of zero or one
     * point come back unchanged and leave the icon alone.
     */
    private ArrayList<ItemPath> checkMagnetMarkers(ArrayList<ItemPath> selectedDay) {

        if (selectedDay.size() > 1) {
            Log.d(LOG, "selected date size is " + selectedDay.size());
            ArrayList<ItemPath> keptPoints = new ArrayList<ItemPath>();

            keptPoints.add(selectedDay.get(0));
            // Index in keptPoints of the last kept point. Each point is compared with that point,
            // not with its direct neighbour, so slow drift still builds up until it crosses the
            // threshold.
            int lastKept = 0;
            for (int i = 1; i < selectedDay.size(); i++) {
                Log.d(LOG, "selectedDay.size() " + selectedDay.size() + " keptPoints.size() " + keptPoints.size() + " i "
                        + i + " lastKept " + lastKept);
                float latDiff = (float) selectedDay.get(i).getLatitude() - (float) keptPoints.get(lastKept).getLatitude();
                float lonDiff = (float) selectedDay.get(i).getLongitude() - (float) keptPoints.get(lastKept).getLongitude();
                // keep a point only if it moved far enough from the last kept one (GPS and GPRS use different distances)
                if (((Math.abs(latDiff) > 0.0005) || (Math.abs(lonDiff) > 0.0005))
                        && selectedDay.get(i).getType().equalsIgnoreCase("GPS")) {
                    keptPoints.add(selectedDay.get(i));
                    // lastKept always equals keptPoints.size() - 1.
                    lastKept++;
                } else if (((Math.abs(latDiff) > 0.005) || (Math.abs(lonDiff) > 0.005))
                        && selectedDay.get(i).getType().equalsIgnoreCase("GPRS")) {
                    keptPoints.add(selectedDay.get(i));
                    lastKept++;
                }
            }
            // The thinning runs even with magnet off; only the choice of list to return depends on
            // it.
            if (magnet) {
                ivMagnet.setImageDrawable(activity.getResources().getDrawable(R.drawable.magnet_on));
                return keptPoints;
            } else {
                ivMagnet.setImageDrawable(activity.getResources().getDrawable(R.drawable.magnet_off));
                return selectedDay;
            }
        }
        return selectedDay;

    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
