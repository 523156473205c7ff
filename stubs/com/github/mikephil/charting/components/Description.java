// Stand-in for the chart library's Description: the text written in a chart's corner.
package com.github.mikephil.charting.components;

public class Description {

    private String text = "";

    public void setText(String text) {
        this.text = text;
    }
}
