// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    /**
     * There are only two positions here; MPAndroidChart also has BOTH_SIDED, TOP_INSIDE and
     * BOTTOM_INSIDE.
     */
    public enum XAxisPosition { TOP, BOTTOM }

    protected XAxisPosition Position = XAxisPosition.TOP;
    protected boolean AvoidFirstLastClipping = false;
    protected float LabelRotationAngle = 0;

    public void setPosition(XAxisPosition position) { Position = position; }
    public void setAvoidFirstLastClipping(boolean avoid) { AvoidFirstLastClipping = avoid; }
    public void setLabelRotationAngle(float angle) { LabelRotationAngle = angle; }
}
