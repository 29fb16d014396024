// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
    protected boolean StartAtZero = true;

    /**
     * This has no effect here; in MPAndroidChart, true fixes the axis minimum at zero.
     */
    public void setStartAtZero(boolean startAtZero) { StartAtZero = startAtZero; }
}
