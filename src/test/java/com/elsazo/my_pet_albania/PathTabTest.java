package com.elsazo.my_pet_albania;

import android.view.View;
import android.widget.ListView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Circle;
import com.google.android.gms.maps.model.Marker;

import org.json.JSONObject;
import org.junit.Test;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Path tab. */
public class PathTabTest extends PagesTest {

    private static String point(String time, double lat, double lon, String type) {
        return String.format(Locale.US, "{'takenat':'%s:00','latitude':%s,'longitude':%s,'type':'%s'},", time, lat, lon, type);
    }

    /** Today's points, for the magnet: GPS kept 0.0005 degrees, GPRS 0.005 from the last kept point. */
    static final String PATH_WATCH = ("{'nickname':'Rex','online':1,'positions':["
            + point("TODAY-1 18:00", 41.30, 19.80, "GPS") + point("TODAY-1 18:30", 41.31, 19.80, "GPS")
            + point("TODAY 07:00", 41.3000, 19.8200, "GPS")
            + point("TODAY 07:05", 41.3003, 19.8200, "GPS")     // 0.0003: too close
            + point("TODAY 07:10", 41.3006, 19.8200, "GPS")     // 0.0006 from 07:00, though 0.0003 from 07:05
            + point("TODAY 07:15", 41.3006, 19.8204, "GPS")     // 0.0004 in longitude
            + point("TODAY 07:20", 41.3006, 19.8206, "GPS")     // 0.0006 in longitude
            + point("TODAY 07:25", 41.3500, 19.8206, "LBS")     // neither GPS nor GPRS
            + point("TODAY 07:30", 41.3050, 19.8206, "GPRS")    // 0.0044: under the GPRS distance
            + point("TODAY 07:35", 41.3062, 19.8206, "GPRS") + "]}").replace(",]", "]");

    static List<String> titles(GoogleMap map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.markers)
            out.add(m.getTitle());
        return out;
    }

    static List<Double> radii(GoogleMap map) {
        List<Double> out = new ArrayList<>();
        for (Circle c : map.circles)
            out.add(c.getRadius());
        return out;
    }

    @Test
    public void pathTab() throws Exception {
        serve(PATH_WATCH);
        set("safe_zone_1", "{'time':'00:00-23:59','lat':41.33,'lon':19.82,'radius':0.5,'active':0}");
        set("safe_zone_2", "{'time':'19:00-08:00','lat':41.34,'lon':19.83,'radius':0.3,'active':1}");
        openTabs();
        View v = select(1).getView();
        GoogleMap map = map(1);
        waitFor(() -> !map.markers.isEmpty());

        // today's points under the magnet, the active zone 2
        assertEquals(Arrays.asList("07:00:00", "07:10:00", "07:20:00", "07:35:00"), titles(map));
        assertEquals(R.drawable.magnet_on, image(v.findViewById(R.id.iv_magnet)));
        assertEquals(Arrays.asList(300.0), radii(map));
        assertEquals(Arrays.asList("Today", "Safe zone 1", "OFF", "Safe zone 2", "ON"), texts(v));
        ListView days = v.findViewById(R.id.lv_days_moves);
        LocalDate yesterday = LocalDate.now().minusDays(1);
        assertEquals(2, days.getAdapter().getCount());
        assertEquals(String.format("%02d ", yesterday.getDayOfMonth()) + yesterday.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH),
                days.getAdapter().getItem(1));
        v.findViewById(R.id.rl_magnet).performClick();
        assertEquals(8, map.markers.size());
        assertEquals(R.drawable.magnet_off, image(v.findViewById(R.id.iv_magnet)));

        // playback: one marker at once, then one a second, half a second, a quarter second
        View play = v.findViewById(R.id.rl_play);
        play.performClick();
        assertEquals(Arrays.asList("07:00:00"), titles(map));
        assertTrue(map.markers.get(0).isInfoWindowShown());
        idleFor(1000);
        assertEquals(2, map.markers.size());
        play.performClick();
        idleFor(1000);
        assertEquals(3, map.markers.size());
        idleFor(500);
        assertEquals(4, map.markers.size());
        play.performClick();
        idleFor(500);
        assertEquals(5, map.markers.size());
        idleFor(250);
        assertEquals(6, map.markers.size());
        // a fourth tap stops it and shows the whole day with the zones again
        play.performClick();
        assertEquals(8, map.markers.size());
        assertEquals(Arrays.asList(300.0), radii(map));

        // a toggle sends the zone with its new flag; the active zones are drawn
        v.findViewById(R.id.tb_savezone1).performClick();
        waitFor(() -> map.circles.size() == 2);
        assertEquals(Arrays.asList(500.0, 300.0), radii(map));
        assertEquals(new JSONObject("{'time':'00:00-23:59','lat':41.33,'lon':19.82,'radius':0.5,'active':1}").toString(),
                new JSONObject(setting("safe_zone_1")).toString());

        // yesterday from the day list, picked right after today: yesterday's points alone
        days.performItemClick(null, 0, 0);
        days.performItemClick(null, 1, 1);
        waitFor(() -> map.markers.size() == 2);
        assertEquals(Arrays.asList("18:00:00", "18:30:00"), titles(map));
        assertTrue(texts(v).contains(days.getAdapter().getItem(1)));
    }
}
