// Stand-in for the chart library's BarDataSet: the bars of a chart, their label, value text and
// colours.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BarDataSet {

    // Upper bounds of the activity buckets the colours stand for: per hour (rest, low, normal,
    // high, extreme) and per day (low, normal, high).
    private static final float[] HOUR_LIMITS = {10, 50, 200, 400};
    private static final float[] DAY_LIMITS = {200, 500};

    private final List<BarEntry> entries;
    private final String label;
    private IValueFormatter valueFormatter;
    private int valueTextColor = Color.BLACK;
    private List<Integer> colors = Collections.singletonList(Color.rgb(140, 234, 255));

    public BarDataSet(List<BarEntry> entries, String label) {
        this.entries = entries;
        this.label = label;
    }

    public List<BarEntry> getValues() {
        return entries;
    }

    public void setValueFormatter(IValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setValueTextColor(int color) {
        valueTextColor = color;
    }

    /**
     * Colours each entry by the activity bucket its value falls in. bucketKind 1: hourly buckets
     * (colours for rest, low, normal, high, extreme: under 10, 50, 200, 400, and the rest);
     * otherwise daily buckets (colours for low, normal, high: under 200, 500, and the rest).
     */
    public void setColors(List<BarEntry> entries, List<Integer> bucketColors, int bucketKind) {
        float[] limits = bucketKind == 1 ? HOUR_LIMITS : DAY_LIMITS;
        List<Integer> result = new ArrayList<>();
        for (BarEntry entry : entries) {
            int bucket = 0;
            while (bucket < limits.length && entry.getY() >= limits[bucket]) {
                bucket++;
            }
            result.add(bucketColors.get(Math.min(bucket, bucketColors.size() - 1)));
        }
        colors = result;
    }

    /** Colour of the entry at index. */
    public int getColor(int index) {
        return colors.get(index % colors.size());
    }
}
