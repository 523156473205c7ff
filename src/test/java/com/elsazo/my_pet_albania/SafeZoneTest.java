/*
 * Tests the safe-zone editor and hour picker reached from the Path tab, over the PathTabTest watch
 * data and a stored zone 1. Each editor is built from the intent the tab started, changed through
 * its buttons or map, and closed with OK. The test then reads the stored zone setting and the Path
 * tab's circles. The toggle helper waits for a zone's toggle to be enabled again, which marks the
 * end of a save before the stored setting is read.
 */
package com.elsazo.my_pet_albania;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TimePicker;

import com.elsazo.my_pet_albania.activities.PickHourActivity;
import com.elsazo.my_pet_albania.activities.SaveZoneActivity;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The safe-zone editor from the Path tab, and the safe-zone hours. */
public class SafeZoneTest extends PagesTest {

    /**
     * active fills zone 1's active flag; zone 1 always starts at 08:30-17:45 and 0.5 km.
     */
    private void openPath(int active) throws Exception {
        serve(PathTabTest.PATH_WATCH);
        set("safe_zone_1", "{'time':'08:30-17:45','lat':41.33,'lon':19.82,'radius':0.5,'active':" + active + "}");
        openTabs();
        select(1);
    }

    /** Taps a zone row of the Path tab and opens the editor it starts. */
    private Activity editor(int row) {
        // The tab starts the editor rather than showing it, so the intent is taken from the tabs
        // activity's shadow and built by hand.
        page(1).getView().findViewById(row).performClick();
        Intent started = shadowOf(tabs).getNextStartedActivity();
        assertEquals(SaveZoneActivity.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(SaveZoneActivity.class, started).setup().get();
    }

    private static void hold(View button, long millis) {
        // A down event, held for the given idle time, then an up event timed at the same millis,
        // so the button sees one continuous press.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        idleFor(millis);
        button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /** Waits until the Path tab's toggle has no zone on its way to the server. */
    private View toggle(int id) {
        View toggle = page(1).getView().findViewById(id);
        // A disabled toggle means its zone is still on its way to the server.
        waitFor(toggle::isEnabled);
        return toggle;
    }

    @Test
    public void zoneEditor() throws Exception {
        openPath(0);
        // zone 2 was never set: it starts at the watch, 50 m round; saved there, its toggle turns it off
        Activity second = editor(R.id.rl_savezone2);
        GoogleMap map2 = map(second);
        waitFor(() -> !map2.circles.isEmpty());
        // 41.3062 is the latitude of the last PATH_WATCH point, 07:35.
        assertEquals(41.3062, map2.circles.get(0).getCenter().latitude, 1e-9);
        assertEquals(50, map2.circles.get(0).getRadius(), 1e-9);
        second.findViewById(R.id.btn_ok).performClick();
        waitFor(second::isFinishing);
        // The second toggle call only waits until the tap's save is done.
        toggle(R.id.tb_savezone2).performClick();
        toggle(R.id.tb_savezone2);
        assertEquals(0, new JSONObject(setting("safe_zone_2")).getInt("active"));

        Activity editor = editor(R.id.rl_savezone1);
        GoogleMap map = map(editor);
        waitFor(() -> !map.circles.isEmpty());
        assertEquals(41.33, map.circles.get(0).getCenter().latitude, 1e-9);
        assertEquals(500, map.circles.get(0).getRadius(), 1e-9);
        // plus held a second: ten steps of 5 m; minus held long: it stops at 100 m
        hold(editor.findViewById(R.id.btn_plus), 1000);
        assertEquals(550, map.circles.get(0).getRadius(), 1e-6);
        // 20 s of steps would remove far more than 450 m; the radius ends at the floor instead.
        hold(editor.findViewById(R.id.btn_minus), 20000);
        double radius = map.circles.get(0).getRadius();
        // The bounds allow for the floor being reached within the last 5 m step and for
        // floating-point error.
        assertTrue(radius > 95 && radius < 100.001);

        // the map is moved and Ready saves the zone there, turned on
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(41.335, 19.825), 16));
        editor.findViewById(R.id.btn_ok).performClick();
        waitFor(editor::isFinishing);
        toggle(R.id.tb_savezone1);
        JSONObject zone = new JSONObject(setting("safe_zone_1"));
        // The stored 08:30-17:45 hours are replaced by the whole day when the editor saves.
        assertEquals("00:00-23:59", zone.getString("time"));
        assertEquals(41.335, zone.getDouble("lat"), 1e-9);
        assertEquals(19.825, zone.getDouble("lon"), 1e-9);
        // The radius is stored in kilometres: a radius of 100 m is stored as 0.1.
        assertEquals(radius / 1000, zone.getDouble("radius"), 1e-9);
        assertEquals(1, zone.getInt("active"));
        // the Path tab redraws it
        GoogleMap path = map(1);
        assertEquals(1, path.circles.size());
        assertEquals(41.335, path.circles.get(0).getCenter().latitude, 1e-9);
        // The Path tab draws the zone in metres again, from the stored kilometres.
        assertEquals(radius, path.circles.get(0).getRadius(), 1e-6);
    }

    /** A stored zone without radius opens at the least radius; Ready before the map is there saves it where it opened. */
    @Test
    public void zoneWithoutRadiusReadyBeforeTheMap() throws Exception {
        serve(PathTabTest.PATH_WATCH);
        set("safe_zone_1", "{'lat':41.33,'lon':19.82,'active':1}");
        openTabs();
        select(1);
        page(1).getView().findViewById(R.id.rl_savezone1).performClick();
        ActivityController<SaveZoneActivity> editor = Robolectric.buildActivity(SaveZoneActivity.class, shadowOf(tabs).getNextStartedActivity());
        // The post runs when the main looper next runs, during setup and before the map callback
        // arrives, so OK is tapped with no map in place.
        new Handler(Looper.getMainLooper()).post(() -> editor.get().findViewById(R.id.btn_ok).performClick()); // runs before the map arrives
        editor.setup();
        waitFor(editor.get()::isFinishing);
        // A missing radius becomes the least radius of 100 m, stored as 0.1, and the hours default
        // to the whole day.
        assertEquals(new JSONObject("{'time':'00:00-23:59','lat':41.33,'lon':19.82,'radius':0.1,'active':1}").toString(),
                new JSONObject(setting("safe_zone_1")).toString());
    }

    private static PickHourActivity hours(String key) {
        // The hour picker is built directly from extras for the zone key, position, radius in
        // kilometres and active flag, without going through the Path tab.
        Intent intent = new Intent().putExtra("key", key).putExtra("lat", 41.336).putExtra("lon", 19.826)
                .putExtra("radius", 0.25).putExtra("active", 0);
        return Robolectric.buildActivity(PickHourActivity.class, intent).setup().get();
    }

    private static String window(Activity a) {
        TimePicker from = a.findViewById(R.id.tp_from), to = a.findViewById(R.id.tp_to);
        // Reads both pickers as HH:mm-HH:mm, the same layout as the stored time field.
        return String.format("%02d:%02d-%02d:%02d", from.getCurrentHour(), from.getCurrentMinute(), to.getCurrentHour(), to.getCurrentMinute());
    }

    @Test
    public void zoneHours() throws Exception {
        openPath(1);
        // openPath does not set zone 2, yet its picker still opens at 19:00-08:00.
        assertEquals("19:00-08:00", window(hours("safe_zone_2")));
        PickHourActivity hours = hours("safe_zone_1");
        assertEquals("08:30-17:45", window(hours));
        TimePicker to = hours.findViewById(R.id.tp_to);
        to.setCurrentHour(20);
        to.setCurrentMinute(5);
        hours.findViewById(R.id.btn_ok).performClick();
        waitFor(hours::isFinishing);
        // The new hours are stored with the position and radius from the extras, and active reads
        // 1 although the intent carried 0.
        assertEquals(new JSONObject("{'time':'08:30-20:05','lat':41.336,'lon':19.826,'radius':0.25,'active':1}").toString(),
                new JSONObject(setting("safe_zone_1")).toString());
        // The Path tab redraws zone 1 from the stored 0.25 km as 250 m.
        assertEquals(250, map(1).circles.get(0).getRadius(), 1e-9);
    }
}
