// Stand-in for the chart library's BarChart: a view that draws the bars of its data, scaled to
// the left axis maximum (or the largest value), each in the colour its data set gives it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.utils.ViewPortHandler;

import java.util.List;

public class BarChart extends View {

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Legend legend = new Legend();
    private final ViewPortHandler viewPortHandler = new ViewPortHandler();
    private final Paint paint = new Paint();
    private Description description = new Description();
    private BarData data;
    /**
     * These flags are only stored, because this view handles no touches, unlike MPAndroidChart,
     * which drags, scales and highlights bars.
     */
    private boolean highlightFullBar, dragEnabled = true, scaleEnabled = true, pinchZoom;
    private float extraRightOffset;

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BarChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public Legend getLegend() {
        return legend;
    }

    public ViewPortHandler getViewPortHandler() {
        return viewPortHandler;
    }

    public void setHighlightFullBarEnabled(boolean enabled) {
        highlightFullBar = enabled;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    /** Extra space right of the bars, in dp. */
    public void setExtraRightOffset(float offset) {
        extraRightOffset = offset;
        invalidate();
    }

    /**
     * The description is kept but never drawn, whereas MPAndroidChart draws its text on the chart.
     */
    public void setDescription(Description description) {
        this.description = description;
    }

    public void setData(BarData data) {
        this.data = data;
        invalidate();
    }

    public BarData getData() {
        return data;
    }

    /** The bars are drawn at full height at once. */
    public void animateY(int durationMillis) {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.getDataSet().getValues().isEmpty()) {
            // Nothing at all is drawn without data, whereas MPAndroidChart shows its no-data text.
            return;
        }
        BarDataSet set = data.getDataSet();
        List<BarEntry> entries = set.getValues();
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, maxY = 0;
        for (BarEntry e : entries) {
            minX = Math.min(minX, e.getX());
            maxX = Math.max(maxX, e.getX());
            maxY = Math.max(maxY, e.getY());
        }
        // Only the left axis maximum is read: axes, labels, grid lines and legend are never drawn,
        // and bars always rise from the bottom edge.
        float top = axisLeft.getAxisMaximum(maxY);
        if (top <= 0) {
            return;
        }
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight() - extraRightOffset * getResources().getDisplayMetrics().density;
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - getPaddingTop();
        // Each x value gets one slot of this width; the bar is centred in it.
        float slot = (right - left) / (maxX - minX + 1);
        for (int i = 0; i < entries.size(); i++) {
            BarEntry e = entries.get(i);
            float centre = left + (e.getX() - minX + 0.5f) * slot;
            float half = data.getBarWidth() * slot / 2;
            float barTop = bottom - Math.min(e.getY(), top) / top * height;
            paint.setColor(set.getColor(i));
            canvas.drawRect(centre - half, barTop, centre + half, bottom, paint);
        }
    }
}
