/*
 * Drives the Moves tab, page 3, with served step counts: hourly bars coloured by band, five
 * percentage circles, the day list, next/previous/swipe moves between days and the month view. It
 * also checks that breed, gender and birth date are saved as watch settings and shown again after
 * the page is rebuilt. The field v holds the current page view: select sets it, and circles and
 * pick read it.
 */
package com.elsazo.my_pet_albania;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.elsazo.my_pet_albania.activities.BaseTabsActivity;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.data.BarDataSet;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.format.TextStyle;
import java.util.Locale;

import static org.junit.Assert.assertEquals;

/** The Moves tab. */
public class MovesTabTest extends PagesTest {

    /**
     * Reassigned after the page is rebuilt, because the old view no longer belongs to the page.
     */
    private View v;

    /** The five percentage circles, rest to extreme. */
    private String circles() {
        StringBuilder b = new StringBuilder();
        // Joined with single spaces in the order rest, low, normal, high, extreme, for example "25
        // 0 25 25 25".
        for (int id : new int[] {R.id.cvRest, R.id.cvLow, R.id.cvNormal, R.id.cvHigh, R.id.cvExtreme})
            b.append(b.length() > 0 ? " " : "").append(((CircleView) v.findViewById(id)).mText);
        return b.toString();
    }

    private static String label(LocalDate d) {
        // English "day month", such as "3 May", matching the day list's items.
        return d.getDayOfMonth() + " " + d.getMonth().getDisplayName(TextStyle.FULL, Locale.ENGLISH);
    }

    private void pick(int row, int value) {
        v.findViewById(row).performClick();
        // The breed and gender rows both open a dialog with the np_gender picker, so the test
        // finds whichever showing dialog holds it.
        Dialog dialog = shown(R.id.np_gender);
        ((NumberPicker) dialog.findViewById(R.id.np_gender)).setValue(value);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void movesTab() throws Exception {
        // Steps by hour for today, the day before and two days back. The last of these has no
        // hours.
        serve("{'nickname':'Rex','online':1,'positions':[{'takenat':'TODAY 07:00:00','latitude':41.33,'longitude':19.82,"
                + "'type':'GPS'}],'steps':{'TODAY':{'7':350,'8':900,'9':5,'10':120},'TODAY-1':{'8':30},'TODAY-2':{}}}");
        openTabs();
        v = select(3).getView();
        BarChart chart = v.findViewById(R.id.chart);
        ListView days = v.findViewById(R.id.lv_days_moves);
        // Three days in the list, one per day in steps.
        waitFor(() -> chart.getData() != null && days.getAdapter().getCount() == 3);

        // today by the hour: 5 rest, 120 normal, 350 high, 900 extreme
        BarDataSet bars = chart.getData().getDataSet();
        // One bar per hour, so the index is the hour.
        assertEquals(24, bars.getValues().size());
        assertEquals(350, bars.getValues().get(7).getY(), 0);
        assertEquals(tabs.getResources().getColor(R.color.rest), bars.getColor(9));
        assertEquals(tabs.getResources().getColor(R.color.normal), bars.getColor(10));
        assertEquals(tabs.getResources().getColor(R.color.high), bars.getColor(7));
        assertEquals(tabs.getResources().getColor(R.color.extreme), bars.getColor(8));
        // Four hours have steps, one each in rest, normal, high and extreme, giving 25 each and 0
        // for low.
        assertEquals("25 0 25 25 25", circles());

        // the day list, next / previous and swipes
        LocalDate today = LocalDate.now();
        // The list runs newest first, so item 2 is two days back.
        assertEquals(label(today.minusDays(2)), days.getAdapter().getItem(2));
        v.findViewById(R.id.rl_currnet_day).performClick();
        days.performItemClick(null, 1, 1);
        // Yesterday's only hour, 30 steps, is low, so low gets 100.
        waitFor(() -> circles().equals("0 100 0 0 0"));
        assertEquals(label(today.minusDays(1)), text(v, R.id.txt_chosed_day));
        v.findViewById(R.id.rl_previous_day).performClick();
        // Two days back has no hours, so the no-data text shows and every circle is 0.
        waitFor(() -> v.findViewById(R.id.txt_no_data).getVisibility() == View.VISIBLE);
        assertEquals("0 0 0 0 0", circles());
        View activity = v.findViewById(R.id.ll_activity);
        // Each row is an action and an x. The finger moves left from 300 to 50 at y 100, one event
        // every 30 ms, and lands back on yesterday.
        float[][] swipe = {{MotionEvent.ACTION_DOWN, 300}, {MotionEvent.ACTION_MOVE, 200}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_UP, 50}};
        for (int i = 0; i < swipe.length; i++)
            activity.dispatchTouchEvent(MotionEvent.obtain(0, i * 30, (int) swipe[i][0], swipe[i][1], 100, 0));
        waitFor(() -> circles().equals("0 100 0 0 0"));
        // From yesterday back to today.
        v.findViewById(R.id.rl_next_day).performClick();
        waitFor(() -> circles().equals("25 0 25 25 25"));
        assertEquals(label(today), text(v, R.id.txt_chosed_day));

        // the month: a bar a day, three circles over the days with data, and the average line
        v.findViewById(R.id.rl_month_graphic).performClick();
        bars = chart.getData().getDataSet();
        assertEquals(today.lengthOfMonth(), bars.getValues().size());
        // Today's bar is 350+900+5+120 = 1375.
        assertEquals(1375, bars.getValues().get(today.getDayOfMonth() - 1).getY(), 0);
        // Early in the month some of the three days fall in the previous month. From day 3 on the
        // string is "-1 67 0 33 -1", and on day 1 it is "-1 0 0 100 -1".
        int withData = Math.min(today.getDayOfMonth(), 3);
        assertEquals("-1 " + Math.round((withData - 1) * 100f / withData) + " 0 " + Math.round(100f / withData) + " -1", circles());
        assertEquals(View.VISIBLE, v.findViewById(R.id.rl_average).getVisibility());
        // The month name follows the default locale, unlike the English day labels.
        assertEquals(today.getMonth().getDisplayName(TextStyle.FULL, Locale.getDefault()), text(v, R.id.txt_chosed_day));

        // breed, gender and birth date are saved and shown
        pick(R.id.rl_select_breed, 5);
        pick(R.id.rl_select_sex, 1);
        v.findViewById(R.id.rl_select_age).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Born on day 1, two years and three months back, so the age reads "2 years 3 months".
        LocalDate born = today.minusYears(2).minusMonths(3).withDayOfMonth(1);
        // DatePicker months start at 0, hence the -1.
        picker.updateDate(born.getYear(), born.getMonthValue() - 1, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> !text(v, R.id.txt_age).equals("Date of birth"));
        assertEquals("Beagle", text(v, R.id.txt_breed));
        assertEquals("Male", text(v, R.id.txt_gender));
        assertEquals("2 years 3 months", text(v, R.id.txt_age));
        // Stored as day.month.year without zero padding, for example "1.3.2023" for a March birth.
        waitFor(() -> setting("birth_date").equals("1." + born.getMonthValue() + "." + born.getYear()));
        assertEquals("5", setting("breed"));
        assertEquals("1", setting("gender"));

        // shown again from the stored values when the tab comes back
        select(0);
        waitFor(() -> page(3).getView() == null && BaseTabsActivity.info.getSex().equals("1"));
        // With the server gone, the rebuilt page can show only the stored values.
        server.stop();
        v = select(3).getView();
        assertEquals("Beagle", text(v, R.id.txt_breed));
        assertEquals("Male", text(v, R.id.txt_gender));
        assertEquals("2 years 3 months", text(v, R.id.txt_age));

        // no days came (the server is gone): previous and a swipe right have no day to go to
        v.findViewById(R.id.rl_previous_day).performClick();
        for (int i = 0; i < swipe.length; i++)
            v.findViewById(R.id.ll_activity).dispatchTouchEvent(MotionEvent.obtain(0, i * 30, (int) swipe[i][0], 350 - swipe[i][1], 100, 0));
    }
}
