package com.elsazo.my_pet_albania;

import android.content.Intent;
import android.view.View;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.elsazo.my_pet_albania.items.WatchInfo;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.google.android.gms.maps.GoogleMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the tab pages rest on. */
public class PageRulesTest extends PagesTest {

    private int sentData() {
        int n = 0;
        for (Intent intent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents())
            n += "DATA".equals(intent.getAction()) ? 1 : 0;
        return n;
    }

    /** Changes the watch data the Position tab shows and lets it redraw, as after a refresh. */
    private void show(Consumer<WatchInfo> change) {
        change.accept(BaseTabsActivity.info);
        tabs.sendBroadcast(new Intent("DATA"));
        waitFor(() -> true);
    }

    @Test
    public void positionBandsAndDistance() throws Exception {
        locations();
        serve("{'nickname':'Rex','online':1,'battery':80,'gsmSignalStrength':70,'gpsSatelites':6,'speed':3.5,"
                + "'positions':[{'takenat':'TODAY 10:15:00','latitude':41.33,'longitude':19.82,'type':'GPS'}]}");
        View v = openTabs();
        GoogleMap map = map(0);
        // the two first refreshes (the screen's and the tab's) have arrived
        waitFor(() -> sentData() == 2 && !map.markers.isEmpty());
        // GPS style: no circle
        assertEquals(0, map.circles.size());
        assertTrue(texts(v).containsAll(Arrays.asList("6 GPS", "3 km/h")));

        // signal and battery: above 70 high, above 30 medium, above 5 low, else empty
        int[][] bands = {{71, R.drawable.high_connection, R.drawable.full_battery},
                {70, R.drawable.medium_connection, R.drawable.battery_50_percent},
                {30, R.drawable.low_connection, R.drawable.battery_25_percent},
                {5, R.drawable.no_connection, R.drawable.almost_empty_battery}};
        for (int[] band : bands) {
            show(info -> {
                info.setGsmSignalStrength(band[0]);
                info.setWatchBarrety(band[0]);
            });
            assertEquals("signal " + band[0], band[1], image(v.findViewById(R.id.iv_gprs)));
            assertEquals("battery " + band[0], band[2], image(v.findViewById(R.id.iv_battery)));
        }
        // speed: above 40, above 10, above 5, the rest
        int[][] speeds = {{41, R.drawable.running_rabbit}, {40, R.drawable.bicycle}, {10, R.drawable.running}, {5, R.drawable.guru}};
        for (int[] speed : speeds) {
            show(info -> info.setCurrentSpeed(speed[0]));
            assertEquals("speed " + speed[0], speed[1], image(v.findViewById(R.id.iv_speed)));
        }
        assertTrue(texts(v).contains("5 km/h"));

        // the distance to the phone: whole metres under 1 km, km with two decimals from there
        for (String[] at : new String[][] {{"41.339", "999m"}, {"41.35", "2.22km"}}) {
            phoneAt(Double.parseDouble(at[0]), 19.82);
            assertEquals("Distance to Rex: " + at[1], text(v, R.id.txt_distance));
        }
    }

    @Test
    public void chartLabels() {
        IAxisValueFormatter hours = new ChartValueFormatter(2), thousands = new ChartValueFormatter(3), moves = new ChartValueFormatter(1);
        assertEquals("07:00", hours.getFormattedValue(7.6f, null));
        assertEquals("10:00", hours.getFormattedValue(10, null));
        assertEquals("12 345", thousands.getFormattedValue(12345, null));
        assertEquals("1 005", thousands.getFormattedValue(1005, null));
        assertEquals("987", thousands.getFormattedValue(987.9f, null));
        assertEquals("12", moves.getFormattedValue(12.9f, null));
        // bar values: moves (type 1) split by thousands, other types the whole number
        assertEquals("1 005", ((IValueFormatter) moves).getFormattedValue(1005, null, 0, null));
        assertEquals("1234", ((IValueFormatter) thousands).getFormattedValue(1234.5f, null, 0, null));
    }

    private static String age(LocalDate born) {
        return Utils.getAge(RuntimeEnvironment.getApplication(), born.getYear(), born.getMonthValue() - 1, born.getDayOfMonth()).trim();
    }

    @Test
    public void ageInYearsAndMonths() {
        LocalDate today = LocalDate.now();
        assertEquals("Date of birth", age(today.plusDays(10)));
        assertEquals("Date of birth", age(today.minusDays(3)));
        assertEquals("1 years 5 months", age(today.minusYears(1).minusMonths(5).withDayOfMonth(1)));
        assertEquals("2 months", age(today.minusMonths(2).minusDays(10)));
        // ten days before the second birthday
        assertEquals("1 years 11 months", age(today.minusYears(2).plusDays(10)));
        // the second birthday, born in a leap year or not
        assertEquals("2 years", age(today.minusYears(2)));
    }
}
