/*
 * Backs a ListView of saved reports held in the public items list, showing position, report ID,
 * creation time and a status icon in each row. Rows are recycled through a ViewHolder in the view
 * tag. A click opens ReportActivity with the report's ReportID under the key "ID". Add appends
 * only reports whose ReportID is not already present, treating two null IDs as equal.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.TZONE.Bluetooth.Utils.DateUtil;

import java.util.ArrayList;
import java.util.List;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Model.Report;
import tzone.btlogger.R;

public class ListView_ReportListAdapter extends BaseAdapter {
    private LayoutInflater _Inflater;
    private Activity _Activity;

    public List<Report> items;

    public ListView_ReportListAdapter(Activity activity) {
        this._Activity = activity;
        this.items = new ArrayList<>();
        this._Inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;
        try {
            final Report report = items.get(position);

            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // A row is inflated only when the ListView has none to recycle; later binds reuse
                // the cached views from the tag.
                convertView = _Inflater.inflate(R.layout.control_report_list, null);
                holder.labID = (TextView) convertView.findViewById(R.id.labID);
                holder.labReportID2 = (TextView) convertView.findViewById(R.id.labReportID2);
                holder.labCreateTime2 = (TextView) convertView.findViewById(R.id.labCreateTime2);
                holder.imgStatus = (ImageView) convertView.findViewById(R.id.imgStatus);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions are 0-based, so the first row shows "1".
            holder.labID.setText((position + 1) + "");
            holder.labReportID2.setText(report.ReportID + "");
            // CreateTime is moved by AppConfig.Timezone hours through DateAddHours before it is
            // formatted as yyyy-MM-dd HH:mm:ss.
            holder.labCreateTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(report.CreateTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
            // Every row shows the success icon, whatever the report holds.
            holder.imgStatus.setImageResource(R.mipmap.success);

            // Set again on every bind so a recycled row opens the report it now displays.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_Activity, ReportActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("ID", report.ReportID);
                    intent.putExtras(bundle);
                    _Activity.startActivity(intent);
                }
            });
            view = convertView;
        } catch (Exception ex) {

        }

        return view;
    }

    /**
     * Unlike the printer adapter, an existing entry is left untouched. E.g. items [A] plus [A, B,
     * B] gives [A, B], since the second B matches the one just appended. The adapter is not
     * notified here.
     */
    public void Add(List<Report> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Report temp = list.get(i);

                boolean hasExist = false;
                for (int j = 0; j < items.size(); j++) {
                    // A null ReportID only matches another null, and a non-null one is compared
                    // with equals, so this test cannot throw on a null ID.
                    if (temp.ReportID == null ? items.get(j).ReportID == null : temp.ReportID.equals(items.get(j).ReportID)) {
                        hasExist = true;
                    }
                }
                if (!hasExist) {
                    items.add(temp);
                }
            }
        } catch (Exception ex) {

        }
    }

    public final class ViewHolder {
        public TextView labID;
        public TextView labReportID2;
        public TextView labCreateTime2;
        public ImageView imgStatus;
    }
}
