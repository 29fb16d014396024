/*
 * Report screen that, after the base class has loaded the report, draws its records into the chart
 * view using the plotting code in SendEmailActivity.
 */
package tzone.btlogger.Page.Marathon;

import android.os.Bundle;

import com.github.mikephil.charting.charts.LineChart;

import tzone.btlogger.R;

/** The report's chart. */
public class GraphActivity extends ReportMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_graph);
    }

    @Override
    protected void ShowReport() {
        SendEmailActivity.LoadChart(this, (LineChart) findViewById(R.id.chart), _Report);
    }
}
