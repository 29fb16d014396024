// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

/** Keeps the axis settings; the stand-in draws the x axis' labels only. */
public class AxisBase {
    protected boolean Enabled = true;
    protected boolean DrawAxisLine = true;
    protected boolean DrawGridLines = true;
    protected boolean DrawLabels = true;
    protected int LabelCount = 6;
    protected IAxisValueFormatter ValueFormatter;

    public void setEnabled(boolean enabled) { Enabled = enabled; }
    public void setDrawAxisLine(boolean draw) { DrawAxisLine = draw; }
    public void setDrawGridLines(boolean draw) { DrawGridLines = draw; }
    public void setDrawLabels(boolean draw) { DrawLabels = draw; }
    public void setLabelCount(int count) { LabelCount = count; }
    public void setValueFormatter(IAxisValueFormatter formatter) { ValueFormatter = formatter; }
    /**
     * This is null until a formatter is set, so the chart draws no x labels; MPAndroidChart
     * returns a default formatter instead.
     */
    public IAxisValueFormatter getValueFormatter() { return ValueFormatter; }
    public boolean isDrawLabelsEnabled() { return Enabled && DrawLabels; }
    public int getLabelCount() { return LabelCount; }
}
