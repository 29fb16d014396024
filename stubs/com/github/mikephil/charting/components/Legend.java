// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.components;

public class Legend {
    protected boolean Enabled = true;

    public void setEnabled(boolean enabled) { Enabled = enabled; }
}
