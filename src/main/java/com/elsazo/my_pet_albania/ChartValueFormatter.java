/*
 * Turns chart numbers into label text for both data-point values and axis labels, with the style
 * picked by a type code fixed at construction. Data-point labels use the thousands-grouped "moves"
 * style only for type 1 and the truncated integer otherwise. Axis labels use an "HH:00" hour style
 * for type 2, thousands grouping for type 3 and the truncated integer otherwise.
 */
package com.elsazo.my_pet_albania;

import android.util.Log;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.formatter.IValueFormatter;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.Locale;

public class ChartValueFormatter implements IValueFormatter, IAxisValueFormatter {

    private final String LOG_TAG = "ChartValueFormatter";
    private int type = 0; // 0 - integer; 1 - moves; 2 - hours; 3 - moves split by thousands

    public ChartValueFormatter(int type) {
        this.type = type;
    }

    @Override
    public String getFormattedValue(float value, Entry entry, int i, ViewPortHandler viewPortHandler) {
        Log.i(LOG_TAG, "value is: " + value);
        // Only type 1 is special here, so types 2 and 3 show plain truncated integers on
        // data-point labels.
        if (type == 1) {
            return getFormatedMoves(value);
        } else {
            return "" + (int) value;
        }

    }

    private String getFormatedMoves(float value) {
        // A zero value yields an empty label, so zero-valued points show no text.
        if (value == 0) {
            return "";
        } else {
            if (value >= 1000) {
                int wholeValue = ((int) value);
                // Example: 12345 gives thousands 12 and belowThousand 345, so "12 345". There is
                // only one separator, so 1234567 becomes "1234 567".
                int thousands = wholeValue / 1000;
                int belowThousand = wholeValue % 1000;
                return thousands + " " + String.format(Locale.ROOT, "%03d", belowThousand);
            } else {
                return "" + (int) value;
            }
        }
    }

    private String getHoursFormated(float value) {
        // Example: 7.9 gives "07:00" because the int cast drops the fraction. 23 gives "23:00"
        // with no padding.
        if (value < 10) {
            return "0" + (int) value + ":00";
        } else {
            return (int) value + ":00";
        }
    }

    @Override
    public String getFormattedValue(float v, AxisBase axisBase) {
        switch (type) {
            case 2:
                return getHoursFormated(v);
            case 3:
                if (v >= 1000) {
                    int wholeValue = ((int) v);
                    int thousands = wholeValue / 1000;
                    int belowThousand = wholeValue % 1000;
                    // keep leading zeros of the lower group, e.g. 1005 -> "1 005"
                    return thousands + " " + String.format(Locale.ROOT, "%03d", belowThousand);
                } else {
                    return "" + (int) v;
                }
            default:
                return "" + (int) v;
        }
    }
}
