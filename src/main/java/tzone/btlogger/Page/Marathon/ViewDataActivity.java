/*
 * Lists the loaded report's records in the layout's android.R.id.list view, building one row per
 * ReportData with its display time, temperature and humidity.
 */
package tzone.btlogger.Page.Marathon;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.TZONE.Bluetooth.Utils.DateUtil;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Model.ReportData;
import tzone.btlogger.R;

/** The report's records, one row each; "--" where the logger recorded no value. */
public class ViewDataActivity extends ReportMenuActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        onCreate(savedInstanceState, R.layout.activity_view_data);
    }

    @Override
    protected void ShowReport() {
        ListView list = (ListView) findViewById(android.R.id.list);
        // The adapter wraps _Report.Data itself, so the rows follow the report's record order.
        list.setAdapter(new ArrayAdapter<ReportData>(this, R.layout.controls_viewdata_list, _Report.Data) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is refilled in place; a new one is inflated without attaching,
                // since the ListView attaches rows itself.
                View row = convertView != null ? convertView
                        : getLayoutInflater().inflate(R.layout.controls_viewdata_list, parent, false);
                // Each field is set on every call because a recycled row still holds its previous
                // record's text; -1000 shows as "--", and otherwise 21.5 reads "21.5 ℃".
                ReportData item = getItem(position);
                ((TextView) row.findViewById(R.id.labDataTime)).setText(DateUtil.ToString(DateUtil.DateAddHours(item.RecordTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                ((TextView) row.findViewById(R.id.labTemp)).setText(item.Temperature == -1000 ? "--" : item.Temperature + " ℃");
                ((TextView) row.findViewById(R.id.labHum)).setText(item.Humidity == -1000 ? "--" : item.Humidity + " %");
                return row;
            }
        });
    }
}
