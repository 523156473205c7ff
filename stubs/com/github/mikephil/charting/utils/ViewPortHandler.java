// Stand-in for the chart library's ViewPortHandler: the zoom limits of a chart.
package com.github.mikephil.charting.utils;

public class ViewPortHandler {

    private float maxScaleX = Float.MAX_VALUE, maxScaleY = Float.MAX_VALUE;

    public void setMaximumScaleX(float scale) {
        maxScaleX = scale;
    }

    public void setMaximumScaleY(float scale) {
        maxScaleY = scale;
    }
}
