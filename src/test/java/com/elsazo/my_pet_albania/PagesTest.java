package com.elsazo.my_pet_albania;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.SupportMapFragment;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tab page tests share: one watch of demo/demo123 on the stand-in server, the tabs screen
 * opened as MainActivity opens it, its pages and maps, the watch's state. Test JSON uses ' for ".
 */
public abstract class PagesTest extends AppTest {

    protected static final String WATCH = "1234567890";
    protected BaseTabsActivity tabs;
    /** Drives the tabs screen's lifecycle (pause, resume, recreate). */
    protected ActivityController<BaseTabsActivity> screen;

    /** Starts the stand-in with the one watch (its telemetry) and logs demo in as MainActivity does. */
    protected void serve(String watch) throws Exception {
        startServer(("{'accounts':[{'username':'demo','password':'demo123','watches':['" + WATCH + "']}],'watches':{'"
                + WATCH + "':" + watch + "}}").replace('\'', '"'));
        Utils.setUserName("demo");
        Utils.setUserPassword("demo123");
        Utils.setWatchId(WATCH);
        Utils.setAllWatches(new ArrayList<>());
    }

    /** Stores a setting on the watch through save-settings. */
    protected void set(String key, String value) throws Exception {
        api("watch/save-settings?id=" + WATCH + "&key=" + key + "&val=" + value.replace('\'', '"'));
    }

    /** A setting of the watch as app-data returns it. */
    protected String setting(String key) {
        try {
            return api("watch/app-data?id=" + WATCH).getJSONObject("data").getJSONObject("settings").optString(key);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** A tracker back-end call as demo. */
    protected JSONObject api(String path) {
        return api(path, "demo", "demo123");
    }

    /** Opens the tabs screen as MainActivity does; returns the Position page's view. */
    protected View openTabs() {
        BaseTabsActivity.info = null;
        screen = Robolectric.buildActivity(BaseTabsActivity.class).setup();
        tabs = screen.get();
        waitFor(() -> page(0) != null && page(0).getView() != null);
        return page(0).getView();
    }

    /** Taps the tab and waits for its page. */
    protected Fragment select(int position) {
        ((TabLayout) tabs.findViewById(R.id.tabs)).getTabAt(position).select();
        waitFor(() -> page(position) != null && page(position).getView() != null);
        return page(position);
    }

    protected Fragment page(int position) {
        return tabs.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
    }

    /** The map of a page (Position, Path) or of an activity, as getMapAsync hands it. */
    protected GoogleMap map(Object of) {
        GoogleMap[] map = new GoogleMap[1];
        if (of instanceof Integer)
            ((SupportMapFragment) page((Integer) of).getChildFragmentManager()
                    .findFragmentById(of.equals(0) ? R.id.googlemap : R.id.map)).getMapAsync(m -> map[0] = m);
        else
            ((MapFragment) ((Activity) of).getFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        waitFor(() -> map[0] != null);
        return map[0];
    }

    /** Grants the location permission (before the Position page starts listening). */
    protected static LocationManager locations() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone's location service reports the phone at lat, lon, once the app listens to it. */
    protected static void phoneAt(double lat, double lon) {
        LocationManager locations = locations();
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners().isEmpty());
        idleFor(1000);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(lat);
        phone.setLongitude(lon);
        phone.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(phone);
        waitFor(() -> true);
    }

    /** The showing dialog that holds the view. */
    protected static Dialog shown(int viewId) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && d.findViewById(viewId) != null)
                return d;
        return null;
    }

    /** Runs the main looper with its clock moved on by the given milliseconds. */
    protected static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The drawable resource an image view shows. */
    protected static int image(View view) {
        return shadowOf(((ImageView) view).getDrawable()).getCreatedFromResId();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
