// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {
    private final List<Entry> Entries;
    private final String Label;
    private int LineColor = Color.BLUE;
    private int CircleColor = Color.BLUE;
    private boolean DrawCircles = true;
    private float[] Dash;

    public LineDataSet(List<Entry> entries, String label) {
        Entries = entries;
        Label = label;
    }

    public void setDrawCircles(boolean draw) { DrawCircles = draw; }
    public void setColor(int color) { LineColor = color; }
    public void setCircleColor(int color) { CircleColor = color; }
    /**
     * The phase argument is ignored here, unlike MPAndroidChart, which passes it into its dash
     * path effect.
     */
    public void enableDashedLine(float lineLength, float spaceLength, float phase) { Dash = new float[]{lineLength, spaceLength}; }

    public List<Entry> getValues() { return Entries; }
    public int getEntryCount() { return Entries.size(); }
    public int getColor() { return LineColor; }
    public float[] getDash() { return Dash; }
}
