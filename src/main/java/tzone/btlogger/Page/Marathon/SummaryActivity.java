/*
 * Fills the summary layout's labels from the loaded report once ReportMenuActivity calls
 * ShowReport. It uses three Show overloads: plain text, a number with a unit that skips -1000, and
 * a time shifted to the configured zone.
 */
package tzone.btlogger.Page.Marathon;

import android.os.Bundle;
import android.widget.TextView;

import com.TZONE.Bluetooth.Utils.DateUtil;

import java.util.Date;

import tzone.btlogger.AppConfig;
import tzone.btlogger.R;

/** The report's figures; -1000 (no value) leaves a figure blank. */
public class SummaryActivity extends ReportMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_summary);
    }

    @Override
    protected void ShowReport() {
        Show(R.id.labReportID2, "" + _Report.ReportID);
        Show(R.id.labSN2, _Report.SN);
        Show(R.id.labSaveInterval2, _Report.SamplingInterval + " s");
        Show(R.id.labAlarm2, _Report.LT + "℃," + _Report.HT + "℃");
        Show(R.id.labDataCount2, "" + _Report.DataCount);
        // Doubles print with Java's default conversion, so 19.5 with " ℃" shows "19.5 ℃" and 25
        // shows "25.0 ℃".
        Show(R.id.labTempMax2, _Report.MaxTemp, " ℃");
        Show(R.id.labTempMin2, _Report.MinTemp, " ℃");
        Show(R.id.labTempAvg2, _Report.AvgTemp, " ℃");
        Show(R.id.labHumidityMax2, _Report.MaxHumidity, " %");
        Show(R.id.labHumidityMin2, _Report.MinHumidity, " %");
        Show(R.id.labHumidityAvg2, _Report.AvgHumidity, " %");
        Show(R.id.labBeginTime2, _Report.BeginTime);
        Show(R.id.labEndTime2, _Report.EndTime);
        Show(R.id.labDescription2, "" + _Report.Description);
        Show(R.id.labLocation2, "" + _Report.Location);
    }

    private void Show(int viewId, String text) {
        ((TextView) findViewById(viewId)).setText(text);
    }

    /**
     * A -1000 value leaves the label's text untouched instead of writing anything.
     */
    private void Show(int viewId, double value, String unit) {
        if (value != -1000) {
            Show(viewId, value + unit);
        }
    }

    private void Show(int viewId, Date time) {
        if (time != null) {
            // Stored times are shifted by AppConfig.Timezone hours only for display; the report
            // itself is not changed.
            Show(viewId, DateUtil.ToString(DateUtil.DateAddHours(time, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
        }
    }
}
