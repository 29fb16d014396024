/*
 * Backs a ListView of printers held in the public items list, one row per printer with its
 * position, name, MAC address and pairing mark. getView reuses rows through a ViewHolder kept in
 * each row's tag. It binds a click that opens PrinterPairActivity with the printer's MacAddress.
 * The two Add methods merge new printers by MAC address, so a printer already listed only has its
 * IsPair updated. Neither Add notifies the adapter, so the caller must do that for the list to
 * redraw.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tzone.btlogger.Model.Printer;
import tzone.btlogger.R;

public class ListView_PrinterListAdapter extends BaseAdapter {
    private LayoutInflater _Inflater;
    private Activity _Activity;

    /**
     * Public so callers may read or change it directly; getCount, getItem and getView read it on
     * each call.
     */
    public List<Printer> items;

    public ListView_PrinterListAdapter(Activity activity) {
        this._Activity = activity;
        this.items = new ArrayList<>();
        this._Inflater=activity.getLayoutInflater();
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
            final Printer printer = items.get(position);

            final ViewHolder holder;
            // A new row is inflated only when the ListView has none to recycle; the holder caches
            // its four TextViews so recycled rows skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = _Inflater.inflate(R.layout.control_printer_list, null);
                holder.labID = (TextView) convertView.findViewById(R.id.labID);
                holder.labName2 = (TextView) convertView.findViewById(R.id.labName2);
                holder.labMac2 = (TextView) convertView.findViewById(R.id.labMac2);
                holder.labIsPair = (TextView) convertView.findViewById(R.id.labIsPair);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Positions are 0-based, so the row at position 0 shows "1".
            holder.labID.setText((position + 1) + "");
            holder.labName2.setText(printer.Name);
            holder.labMac2.setText(printer.MacAddress);
            holder.labIsPair.setText(printer.IsPair ? _Activity.getString(R.string.lan_88) : " ");

            // The listener is set again on every bind, so a recycled row opens the printer it now
            // shows.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(_Activity, PrinterPairActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("MacAddress", printer.MacAddress);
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
     * Example: items holds X (IsPair false); adding [X with IsPair true, Y] sets X's IsPair to
     * true and appends Y, giving two items. An exception, such as a new printer with a null
     * MacAddress, stops the merge but keeps the entries handled before it.
     */
    public void Add(List<Printer> list) {
        try {
            for (int i = 0; i < list.size(); i++) {
                Printer temp = list.get(i);

                boolean hasExist = false;
                for (int j = 0; j < items.size(); j++) {
                    if (temp.MacAddress.equals(items.get(j).MacAddress)) {
                        items.get(j).IsPair = temp.IsPair;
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

    /**
     * Same merge as the list version, for a single printer: a matching MAC only updates IsPair,
     * otherwise the printer is appended.
     */
    public void Add(Printer printer) {
        try {
            boolean hasExist = false;
            for (int j = 0; j < items.size(); j++) {
                if (printer.MacAddress.equals(items.get(j).MacAddress)) {
                    items.get(j).IsPair = printer.IsPair;
                    hasExist = true;
                }
            }
            if (!hasExist) {
                items.add(printer);
            }
        } catch (Exception ex) {

        }
    }

    public final class ViewHolder {
        public TextView labID;
        public TextView labName2;
        public TextView labMac2;
        public TextView labIsPair;
    }
}
