// Stand-in for the chart library's YAxis: a vertical axis of a chart.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
