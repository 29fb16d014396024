/*
 * Lists Bluetooth devices as printer rows: bonded ones from a direct call, then each device that
 * discovery reports through the broadcast receiver, all fed through Add into the adapter. The
 * receiver is registered in onCreate and removed in onDestroy, where discovery is also cancelled.
 * onResume refreshes the default-printer label each time the screen comes back to the front.
 */
package tzone.btlogger.Page.Local;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Model.Printer;
import tzone.btlogger.R;

/**
 * The printer list: the default printer, the paired devices and those that discovery finds. A row
 * opens PrinterPairActivity (the adapter does that).
 */
public class PrinterActivity extends ListActivity {
    /**
     * Null on hardware without Bluetooth; the calls made on it in onCreate and onDestroy sit
     * inside try blocks.
     */
    private BluetoothAdapter _BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private ListView_PrinterListAdapter _Adapter;
    private TextView labDefaultPrinter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_printer);
        labDefaultPrinter = (TextView) findViewById(R.id.labDefaultPrinter);

        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        _Adapter = new ListView_PrinterListAdapter(this);
        setListAdapter(_Adapter);
        // Registered before discovery starts, so no found-device broadcast is missed.
        registerReceiver(_Receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        try {
            for (BluetoothDevice device : _BluetoothAdapter.getBondedDevices()) {
                Add(device);
            }
            // Bonded devices are listed first because they come from the call above, while found
            // devices arrive later as broadcasts; if either call throws, the rows added so far
            // stay.
            _BluetoothAdapter.startDiscovery();
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The pairing screen may have chosen a new default printer.
        if (AppConfig.DefaultPrinter != null) {
            labDefaultPrinter.setText(AppConfig.DefaultPrinter.Name + " " + AppConfig.DefaultPrinter.MacAddress);
        }
    }

    private void Add(BluetoothDevice device) {
        Printer printer = new Printer();
        printer.Name = device.getName();
        // Addresses are kept upper-case, whatever case the adapter reports.
        printer.MacAddress = device.getAddress().toUpperCase();
        printer.IsPair = device.getBondState() == BluetoothDevice.BOND_BONDED;
        _Adapter.Add(printer);
        // Redrawn after every single addition, since broadcasts arrive one device at a time.
        _Adapter.notifyDataSetChanged();
    }

    private final BroadcastReceiver _Receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                Add(device);
            }
        }
    };

    @Override
    protected void onDestroy() {
        unregisterReceiver(_Receiver);
        try {
            _BluetoothAdapter.cancelDiscovery();
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
