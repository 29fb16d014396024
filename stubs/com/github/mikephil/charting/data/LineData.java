// Stand-in for the chart library (not served by any registry): a plain renderer with the members the app calls.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {
    private final List<LineDataSet> DataSets = new ArrayList<LineDataSet>();
    private boolean DrawValues = true;

    public void addDataSet(LineDataSet set) { DataSets.add(set); }
    /**
     * This is stored only; MPAndroidChart passes it to every data set.
     */
    public void setDrawValues(boolean draw) { DrawValues = draw; }
    public List<LineDataSet> getDataSets() { return DataSets; }

    public int getEntryCount() {
        int count = 0;
        for (LineDataSet set : DataSets) {
            count += set.getEntryCount();
        }
        return count;
    }
}
