/*
 * Drives the Position tab under Robolectric against the served watch JSON. positionTab fills a
 * GPRS fix with three badge settings on, then feeds fake accelerometer and magnetometer readings
 * to turn the compass. It then clears each badge through its reject dialog and checks the commands
 * a locate leaves on the server, and that a paused page stops asking. offlineWatch serves the same
 * watch offline and checks that locating sends nothing. Server data, settings and sensors are all
 * set before openTabs, because the page reads them as it opens.
 */
package com.elsazo.my_pet_albania;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Position tab. */
public class PositionTabTest extends PagesTest {

    /**
     * The %d fills the online flag and the %s the fix time: positionTab passes 1 and a TODAY time,
     * offlineWatch passes 0 and a TODAY-1 time, which its assertions read as yesterday.
     */
    static final String GPRS_WATCH = "{'nickname':'Rex','online':%d,'battery':20,'gsmSignalStrength':40,'gpsSatelites':5,"
            + "'speed':12,'positions':[{'takenat':'%s:00','latitude':41.33,'longitude':19.82,'type':'GPRS'}]}";

    /**
     * Set at the start of positionTab; sense relies on it being set.
     */
    private SensorManager sensors;

    private void sense(Sensor sensor, float... values) {
        // Builds one event for the given sensor and hands it to every listener registered with the
        // shadowed manager, so the page receives it as a live reading.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    @Test
    public void positionTab() throws Exception {
        locations();
        sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        // Both sensors are registered ahead of openTabs, so any lookup the page makes while
        // opening finds them.
        Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER), magnet = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);
        shadowOf(sensors).addSensor(accel);
        shadowOf(sensors).addSensor(magnet);
        serve(String.format(GPRS_WATCH, 1, "TODAY 10:15"));
        set("battery_save_mode", "1");
        set("battery_sleep_mode", "1");
        set("dnd_mode", "1");
        // The server records this as the first command, "gsmant 1", at the head of the list
        // checked after locating.
        api("watch/gsmant?id=" + WATCH + "&status=1");
        View v = openTabs();

        // GPRS style: the marker, and the GSM circle (100 - 40) * 5 + 150 m round it
        GoogleMap map = map(0);
        // The map fills asynchronously, so the test waits for the first marker before asserting on
        // it.
        waitFor(() -> !map.markers.isEmpty());
        assertEquals(1, map.markers.size());
        assertEquals(41.33, map.markers.get(0).getPosition().latitude, 1e-9);
        assertEquals(450, map.circles.get(0).getRadius(), 1e-9);
        assertTrue(texts(v).containsAll(Arrays.asList("10:15", "40 %", "GSM", "0 km/h", "20%")));
        // The GPRS fix type selects the filled radio tower image for the signal badge.
        assertEquals(R.drawable.radio_tower_filled, image(v.findViewById(R.id.iv_gps)));

        // Puts the phone 0.005 degrees of latitude north of the watch's fix.
        phoneAt(41.335, 19.82);

        // the compass turns as the phone turns: from north to west, 90 degrees
        View compass = v.findViewById(R.id.iv_orientation);
        // Gravity along z means the phone lies flat; the field then moves from the y axis here to
        // the x axis below, a quarter turn, which the assertion expects as 90 more degrees of
        // rotation.
        sense(accel, 0, 0, 9.81f);
        sense(magnet, 0, 30, -40);
        waitFor(() -> compass.getRotation() != 0);
        // The first heading is kept as the reference, not assumed to be 0.
        float north = compass.getRotation();
        Thread.sleep(250);
        sense(magnet, 30, 0, -40);
        Thread.sleep(250);
        sense(accel, 0, 0, 9.81f);
        waitFor(() -> compass.getRotation() != north);
        assertEquals(north + 90, compass.getRotation(), 0.01);

        // the badges; DND hides auto answer until DND is rejected
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_sleeping_mode).getVisibility());
        // The loop's order matters: DND is rejected first, which is what makes the auto answer
        // badge visible when the loop reaches it.
        assertEquals(View.GONE, v.findViewById(R.id.rl_auto_answer_mode).getVisibility());
        for (int badge : new int[] {R.id.rl_dnd_mode, R.id.rl_auto_answer_mode, R.id.rl_battery_saving_mode}) {
            assertEquals(View.VISIBLE, v.findViewById(badge).getVisibility());
            v.findViewById(badge).performClick();
            // shown returns the dialog holding the reject button, which each badge tap opens.
            shown(R.id.btn_reject).findViewById(R.id.btn_reject).performClick();
            waitFor(() -> v.findViewById(badge).getVisibility() == View.GONE);
        }
        // Rejecting the battery badge only changes this stored setting; no battery command appears
        // in the list checked below.
        assertEquals("0", setting("battery_save_mode"));

        v.findViewById(R.id.ll_locate).performClick();
        assertTrue(texts(v).contains("Searching…"));
        // Four commands and no open dialog mean both the badge rejections and the locate request
        // have finished.
        waitFor(() -> server.commands(WATCH).size() == 4 && shownDialog() == null);
        assertEquals(Arrays.asList("gsmant 1", "dnd 0", "gsmant 0", "cr"), server.commands(WATCH));

        // paused within the 8 s of the search, the page asks for nothing; resumed, it asks again
        screen.pause();
        // 9 s of idle time passes the 8 s search; the 500 ms of wall-clock time gives any
        // background answer room to arrive, yet "Searching…" stays because the paused page asked
        // nothing.
        idleFor(9000);
        long end = System.currentTimeMillis() + 500;
        waitFor(() -> System.currentTimeMillis() > end);
        assertTrue(texts(v).contains("Searching…"));
        screen.resume();
        // Once resumed the page asks again, and the 10:15 fix replaces the search text.
        waitFor(() -> texts(v).contains("10:15"));
        assertTrue(v.findViewById(R.id.rl_center_marker).isEnabled());
    }

    @Test
    public void offlineWatch() throws Exception {
        serve(String.format(GPRS_WATCH, 0, "TODAY-1 15:20"));
        View v = openTabs();
        // The offline dialog opens by itself when the tabs open; its decor view holds the last fix
        // time.
        View offline = shown(R.id.txt_hour).getWindow().getDecorView();
        assertEquals("15:20:00", text(offline, R.id.txt_hour));
        offline.findViewById(R.id.btn_ok).performClick();
        // locating is refused while offline: the time of yesterday's fix comes back, on a 24-hour clock
        v.findViewById(R.id.ll_locate).performClick();
        assertTrue(texts(v).contains("Searching…"));
        // The expected text uses the default locale's short month name, the same formatting the
        // app is expected to use.
        String yesterday = LocalDate.now().minusDays(1).format(DateTimeFormatter.ofPattern("dd MMM", Locale.getDefault()));
        waitFor(() -> texts(v).contains(yesterday + " 15:20"));
        // The refusal happens without a request to the server, so no command is recorded.
        assertTrue(server.commands(WATCH).isEmpty());

        // the tabs screen rebuilt without the watch's info, as after the app was stopped
        BaseTabsActivity.info = null;
        // No assertion follows: the test passes if rebuilding and pausing the screen without the
        // info throws nothing.
        screen.recreate().pause();
    }
}
