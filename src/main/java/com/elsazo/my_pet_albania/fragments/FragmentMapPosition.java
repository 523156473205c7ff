/*
 * Shows a tracked watch's last reported position on a Google map, with a custom marker, a row of
 * status readouts (time of fix, GSM signal, GPS satellites, battery, speed, distance to the phone)
 * and badges for the watch's active modes. The data comes from the shared static
 * BaseTabsActivity.info. A Handler loop asks the activity to refresh it every 5 s, and a "DATA"
 * broadcast then makes addMapMarker and updateInformation redraw. The locate buttons send a server
 * request, pause the loop for 8 s and then resume it. A HeadingKidDirection observer runs between
 * onCreateView/onResume and onPause and reports heading and distance changes by broadcast. Those
 * broadcasts rotate the orientation arrow and refresh the distance text.
 */
package com.elsazo.my_pet_albania.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.elsazo.my_pet_albania.CustomToast;
import com.elsazo.my_pet_albania.HeadingKidDirection;
import com.elsazo.my_pet_albania.Preferences;
import com.elsazo.my_pet_albania.R;
import com.elsazo.my_pet_albania.Utils;
import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.items.WatchInfo;
import com.elsazo.my_pet_albania.volley.MyVolley;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;

import org.json.JSONObject;

/**
 * MapFragment
 */
public class FragmentMapPosition extends Fragment implements AdapterView.OnItemSelectedListener {
	private static final String LOG = "FragmentMapPosition";

    /**
     * Null until getMapAsync delivers the map in the onMapReady callback. updateInformation and
     * onResume check for null before touching it.
     */
    private GoogleMap map;

	/**
	 * Static, so it outlives the fragment instance. It holds the last position drawn and serves as
	 * the centre for the marker, the circle and the camera. updateInformation compares it with
	 * info's position to decide whether the camera moves.
	 */
	private static LatLng currentPosition;
	/**
	 * Set to false in onCreateView and to true in onDestroyView; in this class it is only read for
	 * logging.
	 */
	private boolean destroyed;
	/**
	 * The root view, kept across view recreation. onCreateView detaches it from any old parent
	 * before inflating again.
	 */
	private View v;
	/**
	 * Both views sit inside the off-screen custom marker layout, not the fragment layout. Changes
	 * to them reach the map only when addMapMarker renders the marker into a new bitmap.
	 */
	ImageView imgProfile, ivMarkerBig;
	/**
	 * Local reference to BaseTabsActivity.info, refreshed by getPositionInformation and
	 * updateInformation. startOrientationObserver reads its position.
	 */
	WatchInfo info;
	/**
	 * Set in onAttach; nearly every method uses it for resources, receivers, preferences and
	 * dialogs.
	 */
	Activity activity;
	CustomToast myToast;
	/**
	 * Icon inside the marker layout. addMapMarker switches it between a tower and a satellite
	 * image according to the fix type.
	 */
	private ImageView imgSignal;
	private LinearLayout llLocate;
	/**
	 * Mode badges shown or hidden by manageModes. Each one except rlOrientation opens
	 * showDialogModes with its own type number.
	 */
	private RelativeLayout rlOrientation, rlCenterMarker, rlSleepMode, rlBatterySaveMode, rlWatchedRemovedMode, rlDndMode, rlAutoAnswerMode;
	/**
	 * The small arrow sits inside rlOrientation. The full one is shown by showBigOrientation.
	 * watchHeadingReceiver rotates the full arrow when it is visible, otherwise the small one.
	 */
	private ImageView ivSmallOrientation;
	ImageView ivFullOrientation;
	private RelativeLayout rlBackground;
	/**
	 * Inflated without a parent and never attached to the window. createDrawableFromView measures
	 * and draws it so it can become a marker bitmap.
	 */
	private View marker;
	/**
	 * True draws a plain resource marker with the overlay hidden; false draws the rendered custom
	 * marker. showBigOrientation sets it, and a map click or an "image" broadcast clears it.
	 */
	private boolean showOrientation = false;
    /**
     * Mirrors setUserVisibleHint. onResume starts the position loop only while this is true.
     */
    private boolean isVisible = true;
    /**
     * Keeps startRepeatingTask from launching a second self-reposting chain. It goes true in
     * stopRepeatingTask and false once a chain starts.
     */
    private boolean isRepeatingTaskStoped = true;
    /**
     * Makes updateInformation draw the marker once the map exists, even if the position did not
     * change. setUserVisibleHint sets it to true again on every visibility change.
     */
    private boolean initMarker = true;
    /**
     * True only until the end of the first onCreateView. That first run alone shows the offline
     * dialog and starts the loop there. setUserVisibleHint starts the loop only once this is
     * false.
     */
    private boolean isStart = true;
	/**
	 * Zoom reused whenever the camera is recentred. Clicks and updateInformation copy it from the
	 * live camera, so the user's zoom survives a recentre.
	 */
	private float zoom = 16.0f;
    private ImageView imgGPRS, imgGPS, imgBattery, imgSpeed;
    private TextView txtHour, txtGPRS, txtGPS, txtSpeed, txtBattery, txtDistance;
    /**
     * Holds the 8 s callback posted after an accepted locate request; onPause removes its pending
     * callbacks.
     */
    private Handler crHandler;
    Spinner spMap;

    /**
     * Non-null from startOrientationObserver until stopOrientationObserver. updateInformation and
     * getNewDistance check it for null.
     */
    HeadingKidDirection headingObserver;

    @Override
    public void onStart() {
        Log.e(LOG, "OnStart");
        super.onStart();
    }

    /**
     * onCreateView rewrites the "yyyy-MM-dd HH:mm:ss" value of getLastDateInfo into "dd.MM.yyyy
     * HH:mm:ss" here. A value of another shape stays as returned.
     */
    String formatedDate = "";

	/**
	 * Used for both the fill and the stroke of the circle drawn by drawCircle.
	 */
	int redTransparentColor = Color.parseColor("#66D11F1F");

	Timer timer;

    /**
     * Two fixed decimals for kilometre distances in getNewDistance; for example 2500 m / 1000
     * gives "2.50".
     */
    DecimalFormat df = new DecimalFormat("#.00");

	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Without watch info no view is made. onResume and onPause then see getView() as null and
        // return early.
        if (BaseTabsActivity.info == null) {
            Log.e(LOG, "info is null");
            return null;
        }

        // Any exception from fetching or showing the action bar, including a null bar, is printed
        // and ignored.
        try {
            activity.getActionBar().show();
        } catch (Exception e) {
            e.printStackTrace();
        }

		myToast = new CustomToast();

        // Registered here and unregistered in onDestroyView, so each view creation pairs with one
        // removal.
        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("image");
        mIntentFilter.addAction("DATA");
        activity.registerReceiver(receiver, mIntentFilter);

        Log.e(LOG, "123 onCreateView");
        destroyed = false;
        // Inflate the layout for this fragment
        if (v != null) {
            // A kept root view may still be attached to the container of an earlier view. It is
            // removed before a new one is inflated.
            ViewGroup parent = (ViewGroup) v.getParent();
            if (parent != null)
                parent.removeView(v);
        }
        try {
            // If inflation throws, v keeps whatever it held before.
            v = inflater.inflate(R.layout.fragment_map_information, container, false);
        } catch (InflateException e) {
        }

        rlBackground = (RelativeLayout) v.findViewById(R.id.ll_background);
        rlCenterMarker = (RelativeLayout) v.findViewById(R.id.rl_center_marker);

        txtHour = (TextView) v.findViewById(R.id.txt_hour);
        txtGPRS = (TextView) v.findViewById(R.id.txt_gprs);
        txtGPS = (TextView) v.findViewById(R.id.txt_gps);
        txtSpeed = (TextView) v.findViewById(R.id.txt_speed);
        txtBattery = (TextView) v.findViewById(R.id.txt_battery);
        txtDistance = (TextView) v.findViewById(R.id.txt_distance);

        imgGPRS = (ImageView) v.findViewById(R.id.iv_gprs);
        imgGPS = (ImageView) v.findViewById(R.id.iv_gps);
        imgBattery = (ImageView) v.findViewById(R.id.iv_battery);
        imgSpeed = (ImageView) v.findViewById(R.id.iv_speed);

        ivSmallOrientation = (ImageView) v.findViewById(R.id.iv_orientation);
        ivFullOrientation = (ImageView) v.findViewById(R.id.iv_full_orientation);

        llLocate = (LinearLayout) v.findViewById(R.id.ll_locate);
        // Keeps the user's current zoom, recentres on the watch and shows the searching text. The
        // centre button stays disabled until sendCRRequest's response handling or its 8 s callback
        // enables it again.
        llLocate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                zoom = map.getCameraPosition().zoom;
                moveCamera();
                txtHour.setText(activity.getResources().getString(R.string.searching));
                rlCenterMarker.setEnabled(false);
                sendCRRequest();
            }
        });

        rlOrientation = (RelativeLayout) v.findViewById(R.id.rl_orientation);
        rlSleepMode = (RelativeLayout) v.findViewById(R.id.rl_sleeping_mode);
        rlWatchedRemovedMode = (RelativeLayout) v.findViewById(R.id.rl_watch_removed_mode);
        rlBatterySaveMode = (RelativeLayout) v.findViewById(R.id.rl_battery_saving_mode);
        rlDndMode = (RelativeLayout) v.findViewById(R.id.rl_dnd_mode);
        rlAutoAnswerMode = (RelativeLayout) v.findViewById(R.id.rl_auto_answer_mode);

        // Start with the small orientation badge and no full arrow, matching showOrientation being
        // false.
        rlOrientation.setVisibility(View.VISIBLE);
        ivFullOrientation.setVisibility(View.GONE);

        // The type numbers select texts in showDialogModes: 1 do-not-disturb, 2 auto answer, 3
        // battery save, 4 sleeping, 5 watch removed.
        rlDndMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogModes(1);
            }
        });

        rlAutoAnswerMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogModes(2);
            }
        });

        rlBatterySaveMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogModes(3);
            }
        });

        rlSleepMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogModes(4);
            }
        });

        rlWatchedRemovedMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogModes(5);
            }
        });

        rlOrientation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showBigOrientation();
            }
        });

        // Same sequence as the locate row: keep the zoom, recentre, show searching, disable this
        // button and request a fresh position.
        rlCenterMarker.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                zoom = map.getCameraPosition().zoom;
                moveCamera();
                txtHour.setText(activity.getResources().getString(R.string.searching));
                rlCenterMarker.setEnabled(false);
                sendCRRequest();
            }
        });

        // The offline notice appears only on the first creation and only when info reports online
        // as 0.
        if (BaseTabsActivity.info != null && BaseTabsActivity.info.getOnline() == 0 && isStart) {
            showDialogOffliine();
        }

        // Sets currentPosition from info before updateInformation compares against it.
        getPositionInformation();
        try {
            // The map is not ready yet at this point. This call therefore updates only the
            // readouts, icons and mode badges, and the marker and camera wait for onMapReady.
            updateInformation();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        // mHandler is null only before the first startRepeatingTask, so this starts the loop once
        // per fragment instance.
        if (mHandler == null && isStart) {
            startRepeatingTask();
        }
        isStart = false;

        // The map arrives asynchronously; everything inside the callback runs after onCreateView
        // has returned.
        SupportMapFragment fm = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.googlemap);
        fm.getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                // Applies the type saved by onItemSelected as soon as the map exists.
                showStoredMapType();

                // Each of the three blocks finds a view by a numeric id, takes its parent, and
                // looks up a sibling by another numeric id. The sibling is moved to the bottom
                // right with pixel margins. Any failure only logs, so the map controls keep their
                // default place.
                try {
                    SupportMapFragment mapFragment = (SupportMapFragment) getFragmentManager()
                            .findFragmentById(R.id.map);
                    View mapView = mapFragment.getView();
                    View btnMyLocation = (View) mapView.findViewById(Integer.parseInt("1"))
                            .getParent();
                    View button = btnMyLocation.findViewById(Integer.parseInt("4"));
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) button
                            .getLayoutParams();
                    // A rule value of 0 removes top alignment, so the bottom alignment added next
                    // takes effect.
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 120, 30);
                } catch (Exception e) {
                    Log.e(LOG, "Exception in find button 21");
                }

                try {
                    // Same lookup as the block before, but searching from this fragment's root
                    // view. It uses right and bottom margins of 30 px.
                    View btnMyLocation = (View) v.findViewById(Integer.parseInt("1"))
                            .getParent();
                    View button = btnMyLocation.findViewById(Integer.parseInt("2"));
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) button
                            .getLayoutParams();
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 30, 30);

                } catch (Exception e) {
                    Log.e(LOG, "Exception in find button");
                }

                try {
                    View btnMyLocation = (View) v.findViewById(Integer.parseInt("1"))
                            .getParent();
                    View button = btnMyLocation.findViewById(Integer.parseInt("4"));
                    RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) button
                            .getLayoutParams();
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                    rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
                    rlp.setMargins(0, 0, 120, 30);

                } catch (Exception e) {
                    Log.e(LOG, "Exception in find button 2");
                }

                map.setBuildingsEnabled(true);
                // Offers the settings dialog when device location is off. Returning false keeps
                // the map's own handling of the click.
                map.setOnMyLocationButtonClickListener(new GoogleMap.OnMyLocationButtonClickListener() {
                    @Override
                    public boolean onMyLocationButtonClick() {
                        if (!isLocationEnabled(activity))
                            buildAlertMessageNoGps();
                        return false;
                    }
                });

                // Updates the location and zoom of the MapView
                moveCamera();

                // The location layer is enabled only if both permissions are already granted; no
                // permission is requested here.
                if (ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                        ActivityCompat.checkSelfPermission(activity, android.Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    map.setMyLocationEnabled(true);
                }

                // A map click leaves the big-orientation view: the small badge returns and the
                // custom marker is drawn again.
                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        Log.e(LOG, "onMapCkicked " + showOrientation);
                        if (showOrientation) {
                            showOrientation = false;
                            rlOrientation.setVisibility(View.VISIBLE);
                            ivFullOrientation.setVisibility(View.GONE);
                            addMapMarker();
                        }
                        Log.i(LOG, "AddMapMarker 3");
                    }
                });
            }
        });

        LayoutInflater inflater2 = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, because it is only ever drawn into a bitmap.
        marker = inflater2.inflate(R.layout.custom_marker, null);
        imgProfile = (ImageView) marker.findViewById(R.id.img_profile);
        ivMarkerBig = (ImageView) marker.findViewById(R.id.imageView);

        Bitmap bitmap = null;
        // The profile picture path is stored in Preferences under the watch nickname as key.
        // Without a stored path the marker keeps its layout image.
        String imgPath = Preferences.getString(activity, Utils.getWatchNickname(), "");
        if (!imgPath.equals("")) {
            try {
                // A failed load, including OutOfMemoryError, leaves bitmap null. The next block is
                // guarded separately, so imgProfile keeps its old image if processing fails.
                bitmap = MediaStore.Images.Media.getBitmap(
                        activity.getContentResolver(),
                        Uri.parse("file:///" + imgPath));
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Order matters: the image is rotated first, then made square, then cropped, and
                // the result goes into the marker view.
                bitmap = Utils.rotateBitmap(bitmap, imgPath);
                bitmap = Utils.getQuadradBitmap(bitmap);
                bitmap = Utils.getCroppedBitmap(bitmap);
                imgProfile.setImageBitmap(bitmap);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        imgSignal = (ImageView) marker.findViewById(R.id.iv_signal);
        formatedDate = BaseTabsActivity.info.getLastDateInfo();
        try {
            formatedDate = BaseTabsActivity.info.getLastDateInfo();
            // The date is split at the space, and the date part at '-'. The pieces are reassembled
            // as day.month.year followed by the time. Any shape error is logged and leaves the raw
            // string.
            String[] dateTimeSplited = formatedDate.split(" ");
            String[] dateSplited = dateTimeSplited[0].split("-");
            formatedDate = dateSplited[2] + "." + dateSplited[1] + "." + dateSplited[0] + " " +dateTimeSplited[1];
        } catch (Exception e) {
            Log.e(LOG, "exception " + e.toString());
        }

        rlBackground.setVisibility(View.VISIBLE);
        // The empty listener makes the overlay clickable, so touches on it are consumed and do not
        // reach the map underneath.
        rlBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        // Also called from onResume. The null check inside keeps a second observer and a second
        // receiver registration from being created.
        startOrientationObserver();

        return v;
    }

    /**
     * Types 1 to 3 show a reject button that asks the server to switch that mode off. Types 4 and
     * 5 leave the button as the layout sets it, and a click on it in those cases only dismisses.
     * Any other number leaves the dialog texts as the layout sets them.
     */
    private void showDialogModes(int dialogType) {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.custom_dialog_modes);

        TextView txtTitle = (TextView) dialog.findViewById(R.id.txt_dialog_title);
        TextView txtDescription = (TextView) dialog.findViewById(R.id.txt_mode_description);
        Button btnRejectMode = (Button) dialog.findViewById(R.id.btn_reject);
        View dividerReject = dialog.findViewById(R.id.v_devider2);

        switch (dialogType) {
            case 1:
                txtTitle.setText(activity.getResources().getString(R.string.do_not_disturb_mode_title));
                txtDescription.setText(activity.getResources().getString(R.string.dnd_mode_desc));
                btnRejectMode.setVisibility(View.VISIBLE);
                dividerReject.setVisibility(View.VISIBLE);
                break;
            case 2:
                txtTitle.setText(activity.getResources().getString(R.string.auto_answer_mode_title));
                txtDescription.setText(activity.getResources().getString(R.string.auto_answer_mode_desc));
                btnRejectMode.setVisibility(View.VISIBLE);
                dividerReject.setVisibility(View.VISIBLE);
                break;
            case 3:
                txtTitle.setText(activity.getResources().getString(R.string.low_battery_mode_title));
                txtDescription.setText(activity.getResources().getString(R.string.low_battery_mode_desc));
                btnRejectMode.setVisibility(View.VISIBLE);
                dividerReject.setVisibility(View.VISIBLE);
                break;
            case 4:
                txtTitle.setText(activity.getResources().getString(R.string.sleeping_mode_title));
                txtDescription.setText(activity.getResources().getString(R.string.sleeping_mode_desc));
                break;
            case 5:
                txtTitle.setText(activity.getResources().getString(R.string.watch_removed_mode_title));
                txtDescription.setText(activity.getResources().getString(R.string.watch_removed_desc));
                break;
        }

        // Each command changes local state only in its own success callback, and the dialog closes
        // at once without waiting for it.
        btnRejectMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialogType == 1) {
                    stopDndMode();
                } else if (dialogType == 2) {
                    sendAutoAnswerCommand(0);
                } else if (dialogType == 3) {
                    sendNewSettings("battery_save_mode", 0);
                }
                dialog.dismiss();
            }
        });

        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Asks the server to switch do-not-disturb off for the current watch. Local state changes only
     * on success; errors go to Utils.getErrorResponse.
     */
    private void stopDndMode() {
        String url = Utils.baseUrl + "watch/dnd?id=" + Utils.getWatchId() + "&status=0";
        Map<String, String> params = new HashMap<String, String>();
        MyVolley.requestJSONObject(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.i(LOG, "stopDndMode onResponse: " + response.toString());
                        // optString turns a JSON boolean true into "true" as well, so both a
                        // boolean and a string "true" count as success.
                        if (response.optString("isok", "false").equals("true")) {
                            BaseTabsActivity.info.setDndModeActive(0);

                            manageModes();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Utils.getErrorResponse(activity, error, LOG, myToast, "");
                    }
                }, params, true, true);
    }

    /**
     * Sends the given status for auto answer. On success the same status is stored in info and the
     * badges are refreshed; the dialog passes 0.
     */
    private void sendAutoAnswerCommand(final int status) {
        String url = Utils.baseUrl + "watch/gsmant?id=" + Utils.getWatchId() + "&status=" + status;
        Map<String, String> params = new HashMap<>();
        MyVolley.requestJSONObject(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.i(LOG, "stopDndMode onResponse: " + response.toString());
                if (response.optString("isok", "false").equals("true")) {
                    BaseTabsActivity.info.setAutoAnswerModeActive(status);
                    manageModes();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Utils.getErrorResponse(activity, error, LOG, myToast, "");
            }
        }, params, true, true);
    }


    @Override
	public void onDestroyView() {
		Log.e(LOG, "123 onDestroyView");
		destroyed = true;

        if (map != null)
            map.clear();

		try {
			activity.unregisterReceiver(receiver);
		} catch (Exception e) {
			Log.e(LOG, "Exception in unregistering receiver " + e.toString());
		}
		super.onDestroyView();
	}

	/**
	 * Gets information of watch current position
	 */
	private void getPositionInformation() {
		// Copies the shared info and, when present, turns its position into currentPosition.
		info = BaseTabsActivity.info;
		if (info != null) {
			currentPosition = new LatLng(info.getCurrentPosition()
					.getLatitude(), info.getCurrentPosition().getLongitude());
		}
	}

    /**
     * Updates display of position information
     */
    private void updateInformation() {
		// Refreshes every readout from info. It also moves the camera and redraws the marker when
		// the watch position differs from currentPosition.
		Log.i(LOG, "Updateinformation in");
		BaseTabsActivity activity = (BaseTabsActivity) this.activity;
		info = BaseTabsActivity.info;

        if (info != null) {
            // Gives the heading observer the newest watch fix, so later heading and distance
            // broadcasts refer to it.
            if (headingObserver != null) {
                Location locationTracker = new Location("");
                locationTracker.setLatitude(info.getCurrentPosition().getLatitude());
                locationTracker.setLongitude(info.getCurrentPosition().getLongitude());
                locationTracker.setAltitude(0);
                headingObserver.setTrackerLocation(locationTracker);
            }
        }

		Log.d(LOG, "1 current zoom level is: " + zoom);
		// The live camera zoom replaces the stored one. A value of 2.0 or 0.0 is replaced by 16.
		if (map != null)
			zoom = map.getCameraPosition().zoom;
		if (zoom == 2.0) {
			zoom = 16.0f;
		}
		Log.d(LOG, "2 current zoom level is: " + zoom);
		if (zoom == 0.0) {
			zoom = 16.0f;
		}

        // Runs once after each visibility change, as soon as the map exists.
        if (initMarker && map != null) {
			addMapMarker();
            initMarker = false;
        }

        manageModes();

		// Latitude and longitude are compared separately; any difference moves the camera at the
		// kept zoom. It then redraws the marker and recomputes the distance.
		if (map != null
				&& (currentPosition.latitude != info.getCurrentPosition()
						.getLatitude() || currentPosition.longitude != info
						.getCurrentPosition().getLongitude())) {
			Log.i(LOG, "Different position, move camera");
			currentPosition = new LatLng(info.getCurrentPosition()
					.getLatitude(), info.getCurrentPosition().getLongitude());

			Log.i(LOG, "map zoom is : " + zoom);
			map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(info
					.getCurrentPosition().getLatitude(), info
					.getCurrentPosition().getLongitude()), zoom));

            Log.i(LOG, "addMarker 2");
            addMapMarker();
            getNewDistance();
		} else {
			Log.i(LOG, "Same position, don't move camera");
		}

        try {
            Log.i(LOG, "Last date info is " + info.getLastDateInfo());
            // Expects "yyyy-MM-dd HH:mm..." and reads month, day, hour and minute from it; the
            // year is parsed but not used. Any parsing error is printed and leaves txtHour
            // unchanged.
            String lastDate = info.getLastDateInfo();
            String[] dateAndTime = lastDate.split(" ");

            String[] dateParts = dateAndTime[0].split("-");
            String year = dateParts[0];
            String month = dateParts[1];
            String day = dateParts[2];

            String[] timeParts = dateAndTime[1].split(":");
            String hour = timeParts[0];
            String minute = timeParts[1];

            // Only the date part is compared, so a fix from earlier today shows just its time.
            String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            Log.e(LOG, "today time is " + today);
            Log.e(LOG, "geten time is " + dateAndTime[0]);
            // For a fix from today, only "HH:mm" is shown: substring(0, 5) of "HH:mm:ss". Older
            // fixes show "dd MMM HH:mm", with the year taken from the current date.
            if (today.equals(dateAndTime[0])) {
                txtHour.setText(dateAndTime[1].substring(0, 5));
            } else {
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM HH:mm");
                Date date = new Date();
                // The Date starts as now, on day 1 so that setting the month cannot roll it into
                // the next one. Month, day, hour and minute are overwritten one by one, and the
                // year and seconds stay current.
                date.setDate(1);
                date.setMonth(Integer.parseInt(month) - 1);
                date.setDate(Integer.parseInt(day));
                date.setHours(Integer.parseInt(hour));
                date.setMinutes(Integer.parseInt(minute));

                String formattedTime = dateFormat.format(date);
                txtHour.setText(formattedTime);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The GSM strength is shown as a plain percentage.
        txtGPRS.setText(info.getGsmSignalStrength() + " %");

        // The position-type check further down sets txtGPS and imgGPS again in both of its
        // branches, so the values shown are the ones set there.
        if (info.getGpsSatelites() == 0) {
            txtGPS.setText("No GPS");
            txtGPS.setTextColor(activity.getResources().getColor(R.color.red));
        } else {
            txtGPS.setText(info.getGpsSatelites() + "");
            txtGPS.setTextColor(activity.getResources().getColor(R.color.gray));
        }

        txtBattery.setText(info.getWatchBarrety() + "%");

        // Speed appears only for a "GPS" fix, truncated to whole km/h; for example 12.9 shows as
        // 12. Any other type shows 0.
        if(info.getCurrentPosition().getType().equalsIgnoreCase("GPS"))
            txtSpeed.setText(String.valueOf((int) info.getCurrentSpeed()) + activity.getResources().getString(R.string.km_h));
        else txtSpeed.setText(String.valueOf(0) +  activity.getResources().getString(R.string.km_h));

        // Bands: above 70 high, 31 to 70 medium, 6 to 30 low, 5 or less none. For example 30 gives
        // the low icon and 71 the high one.
        if (info.getGsmSignalStrength() > 70) {
            imgGPRS.setImageDrawable(activity.getResources().getDrawable(R.drawable.high_connection));
        } else if (info.getGsmSignalStrength() > 30) {
            imgGPRS.setImageDrawable(activity.getResources().getDrawable(R.drawable.medium_connection));
        } else if (info.getGsmSignalStrength() > 5) {
            imgGPRS.setImageDrawable(activity.getResources().getDrawable(R.drawable.low_connection));
        } else {
            imgGPRS.setImageDrawable(activity.getResources().getDrawable(R.drawable.no_connection));
        }

        if (info.getGpsSatelites() == 0) {
            imgGPS.setImageDrawable(activity.getResources().getDrawable(R.drawable.satellite));
        } else {
            imgGPS.setImageDrawable(activity.getResources().getDrawable(R.drawable.satellite_sending_signal_filled));
        }

        // Same bands as the signal: above 70 full, 31 to 70 half, 6 to 30 quarter, otherwise
        // almost empty.
        if (info.getWatchBarrety() > 70) {
            imgBattery.setImageDrawable(activity.getResources().getDrawable(R.drawable.full_battery));
        } else if (info.getWatchBarrety() > 30) {
            imgBattery.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_50_percent));
        } else if (info.getWatchBarrety() > 5) {
            imgBattery.setImageDrawable(activity.getResources().getDrawable(R.drawable.battery_25_percent));
        } else {
            imgBattery.setImageDrawable(activity.getResources().getDrawable(R.drawable.almost_empty_battery));
        }

        // A "GPRS" fix shows the tower icon and "GSM", and leaves the speed icon as it was. Any
        // other type shows the satellite count and picks a speed icon: above 40, above 10, above
        // 5, or otherwise.
        if (info.getCurrentPosition().getType().equalsIgnoreCase("GPRS")) {
            imgGPS.setImageDrawable(activity.getResources().getDrawable(R.drawable.radio_tower_filled));
            txtGPS.setText("GSM");
            txtGPS.setTextColor(activity.getResources().getColor(R.color.gray));
        } else {
            imgGPS.setImageDrawable(activity.getResources().getDrawable(R.drawable.satellite_sending_signal_filled));
            txtGPS.setText(info.getGpsSatelites() + " GPS");
            txtGPS.setTextColor(activity.getResources().getColor(R.color.gray));
            if (info.getCurrentSpeed() > 40) {
                imgSpeed.setImageDrawable(activity.getResources().getDrawable(R.drawable.running_rabbit));
            } else if (info.getCurrentSpeed() > 10) {
                imgSpeed.setImageDrawable(activity.getResources().getDrawable(R.drawable.bicycle));
            } else if (info.getCurrentSpeed() > 5) {
                imgSpeed.setImageDrawable(activity.getResources().getDrawable(R.drawable.running));
            } else {
                imgSpeed.setImageDrawable(activity.getResources().getDrawable(R.drawable.guru));
            }

        }
    }

    /**
     * Computes the straight-line distance between the watch fix and the observer's phone location;
     * it stays 0 without an observer. Below 1000 it shows whole metres, so 850.7 becomes "850m".
     * From 1000 it shows kilometres with two decimals, so 2500 becomes "2.50km".
     */
    private void getNewDistance() {
        float distance = 0;
        Location locationTracker = new Location("");
        locationTracker.setLatitude(BaseTabsActivity.info.getCurrentPosition().getLatitude());
        locationTracker.setLongitude(BaseTabsActivity.info.getCurrentPosition().getLongitude());
        if (headingObserver != null)
            distance = locationTracker.distanceTo(headingObserver.getPhoneLocation());
        Log.i(LOG, "New distance is: " + distance);
        txtDistance.setText(activity.getResources().getString(R.string.new_distance) + " " + Utils.getWatchNickname() + ": " + (distance < 1000 ? (int)distance : df.format(distance / 1000)) + (distance < 1000 ? "m" : "km"));
    }

    @Override
    public void onPause() {
		super.onPause();
        if (getView() == null)
            return;
        if (crHandler != null)
            crHandler.removeCallbacksAndMessages(null);
        try {
            stopRepeatingTask();
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            activity.unregisterReceiver(watchHeadingReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        stopOrientationObserver();
	}

	/**
	 * Calls onStop on headingObserver directly, so the observer must exist. The receiver is
	 * unregistered here too; if onPause already did it, the exception is ignored.
	 */
	private void stopOrientationObserver() {
        Log.i(LOG, "stop orientation observer");
        headingObserver.onStop();
        headingObserver = null;
        try {
            activity.unregisterReceiver(watchHeadingReceiver);
        } catch (Exception e) {

        }


    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Log.e(LOG, "123 onsetUserVisibleHint " + isVisibleToUser + " destroyed=" + destroyed);
        isVisible = isVisibleToUser;
        if (isVisible) {
            try {
                Log.e(LOG, "Update info()");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (isVisible) {
            moveCamera();
        }

        if (!isVisibleToUser) {
            stopRepeatingTask();

        } else {
            if (isVisibleToUser && !isStart) {
                Log.i(LOG, "start repeating task 1");
                startRepeatingTask();
            }
        }
        initMarker = true;
        super.setUserVisibleHint(isVisibleToUser);
    }

	/**
	 * "image" reloads the profile picture, redraws the custom marker with it and recentres. "DATA"
	 * redraws the marker and refreshes every readout from the updated info.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.getAction().equals("image")) {
                try {
                    Log.e(LOG, "BroadCast recieve");
                    String imgPath = Preferences.getString(activity, Utils.getWatchNickname(), "");
                    Log.e(LOG, "profile image 2 is " + imgPath);
                    if (!imgPath.equals("")) {
                        try {
                            Log.e(LOG, "Position 1");
                            // This writes the bitmap field, not a local. A failed load leaves the
                            // previous field value to go through the processing chain. Errors from
                            // the chain are caught by the outer handlers.
                            bitmap = MediaStore.Images.Media.getBitmap(
                                    activity.getContentResolver(),
                                    Uri.parse("file:///" + imgPath));
                        } catch (Exception e) {
                            Log.e(LOG, "profile image exception occured 1" + e.toString());
                            e.printStackTrace();
                        }
                        bitmap = Utils.rotateBitmap(bitmap, imgPath);
                        bitmap = Utils.getQuadradBitmap(bitmap);
                        bitmap = Utils.getCroppedBitmap(bitmap);
                        try {
                            // Clearing the flag makes addMapMarker render the custom marker, which
                            // now holds the new picture.
                            showOrientation = false;
                            imgProfile.setImageBitmap(bitmap);

                            addMapMarker();

                            map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoom));
                        } catch (Exception e) {
                            Log.e(LOG, "profile image exception occured 2" + e.toString());
                            e.printStackTrace();
                        }
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    Log.e(LOG, "profile image exception occured 3" + e.toString());
                    e.printStackTrace();
                }
            } else if (intent.getAction().equals("DATA")) {
                Log.e(LOG, "On receive data");
                try {
                    addMapMarker();
                    updateInformation();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    };

    //BITMAP FROM VIEW
    public static Bitmap createDrawableFromView(Context context, View view) {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager()
                .getDefaultDisplay()
                .getMetrics(displayMetrics);
        view.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.measure(displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.layout(0, 0, displayMetrics.widthPixels, displayMetrics.heightPixels);
        view.buildDrawingCache();
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;
    }

    /**
     * Written only by the image broadcast handler; getIcon uses a local of the same name.
     */
    Bitmap bitmap = null;
    /**
     * Loads the picture stored in Preferences under the user name key. It returns null when no
     * path is stored or the load throws.
     */
    private Bitmap getIcon() {
        Bitmap bitmap = null;
        String imgPath = Preferences.getString(activity, Utils.getUserName(), "");
        if (!imgPath.equals("")) {
            Log.e(LOG, "pictures 1" + " imgPath=" + imgPath);
            try {
                bitmap = MediaStore.Images.Media.getBitmap(
                        activity.getContentResolver(),
                        Uri.parse("file:///" + imgPath));
                Log.e(LOG, "pictures 2");
            } catch (Exception e) {
                Log.e(LOG, "pictures 3 err " +  e.toString());
                e.printStackTrace();
            }

        }
        return bitmap;
    }

    private void showDialogOffliine() {
        final Dialog dialog = new Dialog(activity, R.style.DialogTheme);
        dialog.setContentView(R.layout.custom_dialog_watch_off);

        // set values for custom dialog components - text and button
        TextView txtTime = (TextView) dialog.findViewById(R.id.txt_hour);
        try {
            // substring(11) skips "yyyy-MM-dd " and leaves the time part "HH:mm:ss". A shorter
            // value throws, and the layout text stays.
            txtTime.setText(BaseTabsActivity.info.getLastDateInfo().substring(11));
        } catch (Exception e) {
            e.printStackTrace();
        }
        Button btnOk = (Button) dialog.findViewById(R.id.btn_ok);

        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                try {
                    Log.e(LOG, "set map type 1 click");
                    map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                    Preferences.putInt(activity, "map_type", 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                try {
                    Log.e(LOG, "set map type 2 click");
                    map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                    Preferences.putInt(activity, "map_type", 2);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

	/**
	 * Created lazily in startRepeatingTask, on the looper of the thread that first calls it.
	 */
	private Handler mHandler;

	// Checking watch position every 5s
    private int mInterval = 5000;

    /**
     * Requests new info from the activity at once, then reposts itself after mInterval. If getInfo
     * throws, the repost is skipped and the flag stays false. Only stopRepeatingTask followed by
     * startRepeatingTask starts the chain again.
     */
    Runnable mPositionChecker = new Runnable() {
		@Override
		public void run() {
			try {
				((BaseTabsActivity) activity).getInfo(false, false);
				Log.e(LOG, "Update info()");
				mHandler.postDelayed(mPositionChecker, mInterval);
			} catch (Exception e) {
				Log.e(LOG, "exception " + e.toString());
			}
		}
	};

	/**
	 * The first check runs synchronously inside this call; the flag then blocks further starts
	 * until stopRepeatingTask.
	 */
	void startRepeatingTask() {
		if (mHandler == null)
			mHandler = new Handler();
		Log.e(LOG, "start repeating task"
		);
        if (isRepeatingTaskStoped) {
            mPositionChecker.run();
            isRepeatingTaskStoped = false;
        }
	}

	/**
	 * Removes the pending repost and clears the guard, so the next start runs a check immediately.
	 */
	void stopRepeatingTask() {
		Log.e(LOG, "stop repeating task");
		if (mHandler != null)
			mHandler.removeCallbacks(mPositionChecker);
        isRepeatingTaskStoped = true;
	}

	/**
	 * Check if phone gps location is on
	 */
	public static boolean isLocationEnabled(Context context) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			int mode = Settings.Secure.LOCATION_MODE_OFF;
			try {
				mode = Settings.Secure.getInt(context.getContentResolver(),
						Settings.Secure.LOCATION_MODE);
			} catch (Settings.SettingNotFoundException e) {
				e.printStackTrace();
			}
			return mode != Settings.Secure.LOCATION_MODE_OFF;
		} else {
			String locationProviders = Settings.Secure.getString(
					context.getContentResolver(),
					Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
			return !TextUtils.isEmpty(locationProviders);
		}
	}

    /**
     * Dialog showed if location providers are disabled
     */
    private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ContextThemeWrapper(
						activity,
						android.R.style.Theme_Holo_Light_Dialog_NoActionBar)
						: new ContextThemeWrapper(activity,
								android.R.style.Theme_Light_NoTitleBar));
		builder.setMessage(
				"Your GPS seems to be disabled, do you want to enable it?")
				.setCancelable(false)
				.setPositiveButton("Yes",
						new DialogInterface.OnClickListener() {
							public void onClick(
									@SuppressWarnings("unused") final DialogInterface dialog,
									@SuppressWarnings("unused") final int id) {
								startActivity(new Intent(
										Settings.ACTION_LOCATION_SOURCE_SETTINGS));
							}
						})
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					public void onClick(final DialogInterface dialog,
							@SuppressWarnings("unused") final int id) {
						dialog.cancel();
					}
				});
		final AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Draws circle around current position, radius grows as GSM signal gets weaker
     */
    private void drawCircle() {
		// Clearing here also removes any marker. addMapMarker therefore calls this before adding
		// its marker, which keeps the circle under the marker.
		map.clear();
        Log.i(LOG, "GSMSignalStrength is " + BaseTabsActivity.info.getGsmSignalStrength());
        int extraRadius = 0;
        try {
            // Weaker GSM signal gives a larger circle. Radius in metres is (100 - strength) * 5 +
            // 150. For strength 80 that is 20 * 5 + 150 = 250 m; for strength 100 it is 150 m. If
            // reading the strength throws, extraRadius stays 0 and the radius is 150 m.
            extraRadius = (100 - BaseTabsActivity.info.getGsmSignalStrength()) * 5;
        } catch (Exception e) {
            Log.e(LOG, e.toString());
        }
        // Centred on currentPosition with no visible outline beyond the fill colour.
        CircleOptions circleOptions = new CircleOptions().center(currentPosition).radius(extraRadius + 150).fillColor(redTransparentColor).strokeColor(redTransparentColor).strokeWidth(0);
		map.addCircle(circleOptions);
	}

	@Override
	public void onResume() {
		super.onResume();
        // Without watch info onCreateView made no view, so there is nothing to show or observe.
        if (getView() == null)
            return;
        // A locate request pending at the pause was cancelled there; the button works again.
        rlCenterMarker.setEnabled(true);
        // Mode flags may have changed while paused, so the badges are refreshed from info.
        manageModes();
		if (isVisible) {
			try {
				startRepeatingTask();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

        // Skipped while the map is not ready yet; onMapReady shows the stored type then.
        if (map != null) {
            showStoredMapType();
        }

        // onPause stopped the observer and unregistered its receiver, so both are set up again
        // here.
        startOrientationObserver();
    }

    /**
     * Needs a non-null map; both callers call it only after the map exists.
     */
    private void showStoredMapType() {
        // Any stored value other than 1 (normal) gives satellite.
        if (Preferences.getInt(activity, "map_type", 1) == 1) {
            map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        } else {
            map.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
        }
    }

    /**
     * Both branches clear the map first, so exactly one marker and at most one circle exist after
     * each call. The type check ignores case, and any type other than "GPRS" is drawn as a GPS
     * fix.
     */
    private void addMapMarker() {
        Log.i(LOG, "AddMapMarker type = " + BaseTabsActivity.info.getCurrentPosition().getType());
        // Big-orientation view: the overlay is hidden and a small resource marker is used, with
        // the circle only for GPRS.
        if (showOrientation) {
            rlBackground.setVisibility(View.GONE);
            map.clear();
            if (BaseTabsActivity.info.getCurrentPosition().getType()
                    .equalsIgnoreCase("GPRS")) {
                drawCircle();
                map.addMarker(
                        new MarkerOptions().position(currentPosition)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gprs));
            } else {
                map.addMarker(new MarkerOptions().position(currentPosition)).setIcon(BitmapDescriptorFactory.fromResource(R.drawable.small_marker_gps2));
            }
        } else {
            // Normal view: the marker layout's icons are set for the fix type, then the whole
            // layout is rendered into a fresh bitmap. Changes made to imgProfile reach the map
            // only through this call.
            rlBackground.setVisibility(View.VISIBLE);
            map.clear();
            if (BaseTabsActivity.info.getCurrentPosition().getType()
                    .equalsIgnoreCase("GPRS")) {
                imgSignal.setImageDrawable(activity.getResources().getDrawable(R.drawable.radio_tower_filled));
                ivMarkerBig.setImageDrawable(activity.getResources().getDrawable(R.drawable.custom_marker_blue));
                drawCircle();
            } else {
                imgSignal.setImageDrawable(activity.getResources().getDrawable(R.drawable.satellite_sending_signal));
                ivMarkerBig.setImageDrawable(activity.getResources().getDrawable(R.drawable.custom_marker));
            }
            map.addMarker(new MarkerOptions().position(currentPosition)
                    .icon(BitmapDescriptorFactory.fromBitmap(createDrawableFromView(activity, marker))));
        }
    }

    @Override
    public void onAttach(final Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

    /**
     * Each flag equal to 1 shows its badge, and any other value hides it. Do-not-disturb is
     * checked last and hides the auto-answer badge. With both flags at 1, only the do-not-disturb
     * badge is visible.
     */
    private void manageModes() {
        if (BaseTabsActivity.info.getSleepMode() == 1) {
            Log.i(LOG, "active mode is sleep mode");
            rlSleepMode.setVisibility(View.VISIBLE);
        } else {
            rlSleepMode.setVisibility(View.GONE);
        }

        if (BaseTabsActivity.info.getBatterySaveMode() == 1) {
            Log.i(LOG, "active mode is battery save mode");
            rlBatterySaveMode.setVisibility(View.VISIBLE);
        } else {
            rlBatterySaveMode.setVisibility(View.GONE);
        }

        if (BaseTabsActivity.info.getWristMode() == 1) {
            Log.i(LOG, "active mode is watch removed mode");
            rlWatchedRemovedMode.setVisibility(View.VISIBLE);
        } else {
            rlWatchedRemovedMode.setVisibility(View.GONE);
        }

        if (BaseTabsActivity.info.getAutoAnswerModeActive() == 1) {
            Log.i(LOG, "active mode is auto answer calls mode");
            rlAutoAnswerMode.setVisibility(View.VISIBLE);
        } else {
            rlAutoAnswerMode.setVisibility(View.GONE);
        }

        if (BaseTabsActivity.info.getDndModeActive() == 1) {
            Log.i(LOG, "active mode dnd mode");
            rlDndMode.setVisibility(View.VISIBLE);
            rlAutoAnswerMode.setVisibility(View.GONE);
        } else {
            rlDndMode.setVisibility(View.GONE);
        }
    }

    /**
     * Saves one setting as key and value in the URL. optBoolean accepts a boolean true or a "true"
     * string. On success a toast is shown, and only "battery_save_mode" also updates info and the
     * badges.
     */
    private void sendNewSettings(final String key, final int status) {
        String url = Utils.baseUrl + "watch/save-settings?id=" + Utils.getWatchId() + "&key=" + key + "&val=" + status;
        Log.d(LOG, "limit&zonas url " + url);
        final Map<String, String> params = new HashMap<String, String>();
        MyVolley.requestJSONObject(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(LOG, "watch isok " + response.optBoolean("isok", false));
                        Log.e(LOG, "settings onresponse");
                        // If the toast throws, the local mode update below still runs.
                        if (response.optBoolean("isok", false)) {
                            try {
                                myToast.showToast(activity, activity.getResources().getString(R.string.request_send_text), false);
                            } catch (Exception e) {
                                Log.e(LOG, "exception in toast " + e.toString());
                            }
                            if (key.equals("battery_save_mode")) {
                                BaseTabsActivity.info.setBatterySaveMode(status);
                                manageModes();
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
                }, params, true, true);
    }

    /**
     * Pauses the position loop while the server is asked to locate the watch. On acceptance the
     * button stays disabled for 8 s, then info is fetched and the loop restarts. On refusal or
     * error the time text is restored and the button is enabled at once.
     */
    private void sendCRRequest() {
        stopRepeatingTask();
        String url = Utils.baseUrl + "watch/cr/?id=" + Utils.getWatchId();
        Log.d(LOG, "send cr url " + url);
        final Map<String, String> params = new HashMap<String, String>();
        MyVolley.requestJSONObject(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        Log.e(LOG, "watch isok " + response.optBoolean("isok", false));
                        Log.e(LOG, "settings onresponse");
                        if (response.optBoolean("isok", false)) {
                            try {
                                txtHour.setText(activity.getResources().getString(R.string.searching));
                                rlCenterMarker.setEnabled(false);
                                // Kept in a field so onPause can cancel this delayed callback.
                                crHandler = new Handler();
                                crHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        rlCenterMarker.setEnabled(true);
                                        ((BaseTabsActivity)activity).getInfo(false, false);
                                        startRepeatingTask();
                                    }
                                }, 8000);
                            } catch (Exception e) {
                                try {
                                    // substring(11) restores the time part that "searching"
                                    // replaced.
                                    txtHour.setText(BaseTabsActivity.info.getLastDateInfo().substring(11));
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }
                                rlCenterMarker.setEnabled(true);
                                startRepeatingTask();
                                Log.e(LOG, "exception " + e.toString());
                            }
                        } else {
                            try {
                                txtHour.setText(BaseTabsActivity.info.getLastDateInfo().substring(11));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            rlCenterMarker.setEnabled(true);
                            startRepeatingTask();
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        try {
                            txtHour.setText(BaseTabsActivity.info.getLastDateInfo().substring(11));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        rlCenterMarker.setEnabled(true);
                        startRepeatingTask();
                        Log.e(LOG, "onErrorResponse");
                        error.printStackTrace();
                    }
                }, params, true, true);
    }

    /**
     * Animates to currentPosition at the stored zoom with a 45 degree tilt. If that throws, it
     * jumps there without tilt. If the jump also throws, for example with a null map, the camera
     * is left as is.
     */
    private void moveCamera() {
        try {
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(currentPosition)
                    .zoom(zoom)
                    .tilt(45)
                    .build();
            Log.i(LOG, "map zoom is: " + zoom);
            map.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        } catch (Exception e) {
            e.printStackTrace();
            try {
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(currentPosition, zoom));
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }

    }

    /**
     * The flag is set before addMapMarker, so the small resource marker is drawn. The overlay and
     * the small badge are then hidden for the full arrow.
     */
    private void showBigOrientation() {
        showOrientation = true;
        addMapMarker();
        ivFullOrientation.setVisibility(View.VISIBLE);
        rlOrientation.setVisibility(View.GONE);
        rlBackground.setVisibility(View.GONE);
    }

    /**
     * Does nothing while an observer exists. It starts a new one at the watch position from the
     * info field, so that field must already be set. It also registers watchHeadingReceiver for
     * its broadcasts.
     */
    private void startOrientationObserver() {
        if (headingObserver == null) {
            Log.i(LOG, "start orientation observer");
            Location startLocation = new Location("");
            startLocation.setLatitude(info.getCurrentPosition().getLatitude());
            startLocation.setLongitude(info.getCurrentPosition().getLongitude());
            startLocation.setAltitude(0);
            headingObserver = new HeadingKidDirection(activity, startLocation);
            headingObserver.start();
            IntentFilter mIntentFilter = new IntentFilter();
            mIntentFilter.addAction("positionChanged");
            mIntentFilter.addAction("newDistance");
            activity.registerReceiver(watchHeadingReceiver, mIntentFilter);
        }
    }

    /**
     * "positionChanged" carries a "degree" extra, defaulting to 0.0, that rotates whichever arrow
     * is visible, the full one first. "newDistance" recomputes the distance text.
     */
    private BroadcastReceiver watchHeadingReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            Log.w(LOG, intent.getAction());
            if (intent.getAction().equals("positionChanged")) {
                double degrees = intent.getDoubleExtra("degree", 0.0);
                Log.i(LOG, "new degree is: " + degrees);
                if (ivFullOrientation != null && ivFullOrientation.getVisibility() == View.VISIBLE) {
                    ivFullOrientation.setRotation((float) degrees);
                } else if (ivSmallOrientation != null && ivSmallOrientation.getVisibility() == View.VISIBLE) {
                    ivSmallOrientation.setRotation((float) degrees);
                }
            } else if (intent.getAction().equals("newDistance")) {
                getNewDistance();
            }
        }
    };

}
