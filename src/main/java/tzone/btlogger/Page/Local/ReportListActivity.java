/*
 * Shows every stored report in a list. It reads them once in onCreate through
 * ReportHelper.GetReportList and hands them to the adapter; the back button closes the screen.
 */
package tzone.btlogger.Page.Local;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import java.util.List;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.R;

/** The stored reports, newest first. A row opens ReportActivity (the adapter does that). */
public class ReportListActivity extends ListActivity {
    private ListView_ReportListAdapter _Adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_report_list);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _Adapter = new ListView_ReportListAdapter(this);
        // GetReportList gives null while there is no index: the list then stays empty.
        List<Report> reports = new ReportHelper().GetReportList();
        if (reports != null) {
            _Adapter.Add(reports);
        }
        // Attached only after the reports are added, so the list's first draw already has them;
        // nothing reloads them on return, so reports saved later appear only when the screen is
        // created again.
        setListAdapter(_Adapter);
    }
}
