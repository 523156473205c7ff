// Stand-in for the chart library's AxisBase: what the X and Y axes of a chart have in common.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

    private IAxisValueFormatter valueFormatter;
    private boolean drawGridLines = true, enabled = true;
    private int gridColor, axisLineColor, textColor, labelCount;
    private float granularity, textSize;
    private float axisMin, axisMax;
    private boolean customMax;

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    public void setDrawGridLines(boolean draw) {
        drawGridLines = draw;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public void setTextColor(int color) {
        textColor = color;
    }

    public void setLabelCount(int count) {
        labelCount = count;
    }

    public void setGranularity(float granularity) {
        this.granularity = granularity;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /**
     * The minimum is only stored in a private field nothing reads, while in MPAndroidChart it sets
     * where the axis starts.
     */
    public void setAxisMinValue(float min) {
        axisMin = min;
    }

    public void setAxisMaxValue(float max) {
        axisMax = max;
        customMax = true;
    }

    /** The set maximum, or dataMax when none was set. */
    public float getAxisMaximum(float dataMax) {
        return customMax ? axisMax : dataMax;
    }
}
