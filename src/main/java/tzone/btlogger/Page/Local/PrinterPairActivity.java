/*
 * Screen for one Bluetooth printer: it takes a MAC address from the launching intent, resolves it
 * to a remote device, starts bonding as soon as it opens, and then lets the user save the device
 * as the default printer or run a test print. A broadcast receiver listens for discovery and
 * bond-state events. Each event for this exact address replaces _Device and re-runs InitView, so
 * button enablement follows the latest bond state. The test print connects through PrintHelper on
 * the UI thread, while a background thread polls the connection and reports the result through
 * runOnUiThread. The receiver is registered in onCreate and unregistered in onDestroy.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Core.PrintHelper;
import tzone.btlogger.Model.Printer;
import tzone.btlogger.R;

public class PrinterPairActivity extends Activity
{
    // context
    private BluetoothAdapter _BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    /**
     * Resolved from _MacAddress in onCreate, and replaced by the broadcast's device whenever an
     * event for the same address arrives.
     */
    private BluetoothDevice _Device = null;
    /**
     * Kept exactly as passed in the extras, and compared to device.getAddress() with a
     * case-sensitive equals in the receiver.
     */
    private String _MacAddress;
    /**
     * Connection used by the test print, rebuilt on every PrintTest call after any previous one is
     * disconnected.
     */
    private PrintHelper _Print = null;
    private Dialog _AlertDialog;
    private ProgressDialog _ProgressDialog;

    // control
    private ImageView btnBack;
    private TextView txtActivityTitle;
    private TextView labStatus;
    private Button btnPait;
    private Button btnDefaultPrinter;
    private Button btnPrintTest;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_printer_pair);
        btnBack = (ImageView)findViewById(R.id.btnBack);
        txtActivityTitle = (TextView)findViewById(R.id.txtActivityTitle);
        labStatus = (TextView)findViewById(R.id.labStatus);
        btnPait = (Button)findViewById(R.id.btnPait);
        btnDefaultPrinter = (Button)findViewById(R.id.btnDefaultPrinter);
        btnPrintTest = (Button)findViewById(R.id.btnPrintTest);

        try
        {
            // A missing extras bundle makes getExtras() null and throws here, and getRemoteDevice
            // throws on a malformed address; both cases land in the catch below and show lan_115.
            _MacAddress = this.getIntent().getExtras().getString("MacAddress");
            _Device = _BluetoothAdapter.getRemoteDevice(_MacAddress);
            if(_Device == null)
            {
                Toast.makeText(PrinterPairActivity.this, getString(R.string.lan_114), Toast.LENGTH_SHORT).show();
                // finish() does not return from onCreate, so the listeners, InitView and receiver
                // registration below still run for a closing screen.
                finish();
            }
        }
        catch(Exception ex)
        {
            Toast.makeText(PrinterPairActivity.this, getString(R.string.lan_115), Toast.LENGTH_SHORT).show();
            finish();
        }

        btnBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        btnPait.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Pair();
            }
        });

        btnDefaultPrinter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                try
                {
                    // The record is built from the bond state at click time; the address is
                    // upper-cased even though _MacAddress itself keeps its original case.
                    Printer printer = new Printer();
                    printer.Name = _Device.getName();
                    printer.MacAddress = _MacAddress.toUpperCase();
                    if(_Device.getBondState() == BluetoothDevice.BOND_BONDED)
                    {
                        printer.IsPair = true;
                    }
                    else
                    {
                        printer.IsPair = false;
                    }

                    // The printer is assigned to AppConfig.DefaultPrinter first and SubmitChange
                    // is called after, so the submitted state includes it.
                    AppConfig.DefaultPrinter = printer;
                    AppConfig.SubmitChange();

                    (new AlertDialog.Builder(PrinterPairActivity.this))
                            .setTitle(getString(R.string.lan_2))
                            .setMessage(getString(R.string.lan_92))
                            .setPositiveButton(getString(R.string.lan_79), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which)
                                {
                                    // Dismissing the confirmation closes this screen too.
                                    finish();
                                }
                            }).show();
                }
                catch(Exception ex)
                {

                }
            }
        });

        btnPrintTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                PrintTest();
            }
        });

        // InitView sets the buttons from the current bond state before any event arrives.
        InitView();
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        filter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);

        // The receiver is registered before Pair() so the BOND_STATE_CHANGED broadcasts caused by
        // createBond are received.
        registerReceiver(searchDevices, filter);
        Pair();
    }

    /**
     * Sets the title to the address and toggles the buttons: when bonded, pairing is off and
     * default/test are on; otherwise it is the reverse. A null _Device throws and finishes the
     * activity.
     */
    public void InitView()
    {
        try
        {
            txtActivityTitle.setText(_MacAddress);
            if(_Device.getBondState() == BluetoothDevice.BOND_BONDED)
            {
                labStatus.setText(getString(R.string.lan_88));
                btnPait.setEnabled(false);
                btnDefaultPrinter.setEnabled(true);
                btnPrintTest.setEnabled(true);
            }
            else
            {
                labStatus.setText(getString(R.string.lan_116));
                btnPait.setEnabled(true);
                btnDefaultPrinter.setEnabled(false);
                btnPrintTest.setEnabled(false);
            }
        }
        catch(Exception ex)
        {
            finish();
        }
    }

    /**
     * Starts bonding only when the device is not yet bonded, disabling the pair button meanwhile;
     * the result of createBond is not checked, and the receiver's InitView re-enables the button
     * if the bond ends unbonded.
     */
    public void Pair()
    {
        try
        {
            if(_Device.getBondState() != BluetoothDevice.BOND_BONDED)
            {
                btnPait.setEnabled(false);
                labStatus.setText(getString(R.string.lan_117));
                _Device.createBond();
            }
        }
        catch(Exception ex)
        {

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_printer_pair, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed with no action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Ignores events for other devices; matching events of either action fall through to the
     * _Device update and InitView below.
     */
    private final BroadcastReceiver searchDevices = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            String action = intent.getAction();
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            if (device != null)
            {
                if(device.getAddress().equals(_MacAddress))
                {
                    // A discovery hit changes no label here but still refreshes _Device and the
                    // view below.
                    if (BluetoothDevice.ACTION_FOUND.equals(action))
                    {

                    }
                    else if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action))
                    {
                        // InitView runs right after and rewrites the label from the bond state, so
                        // only the bonded text survives; for BOND_BONDING or BOND_NONE the label
                        // ends as lan_116.
                        switch (device.getBondState())
                        {
                            case BluetoothDevice.BOND_BONDED:
                                labStatus.setText(getString(R.string.lan_88));
                                break;
                            case BluetoothDevice.BOND_BONDING:
                                labStatus.setText(getString(R.string.lan_117));
                                break;
                            case BluetoothDevice.BOND_NONE:
                                labStatus.setText(getString(R.string.lan_118));
                                break;
                            default:
                                break;
                        }
                    }

                    _Device = device;
                    InitView();
                }
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Pairs with registerReceiver in onCreate; without it the activity would leak the
        // receiver.
        unregisterReceiver(searchDevices);
        super.onDestroy();
    }

    /**
     * Shows a non-cancelable indeterminate progress dialog, opens a fresh connection, then hands
     * waiting and printing to a worker thread so the UI thread is not blocked.
     */
    public void PrintTest()
    {
        try
        {
            // show
            if(_ProgressDialog != null && _ProgressDialog.isShowing())
            {
                _ProgressDialog.dismiss();
            }
            _ProgressDialog = ProgressDialog.show(this, "", getString(R.string.lan_119), true, false, null);

            // print
            if(_Print != null)
            {
                // The old connection is closed before a new PrintHelper replaces it, so only one
                // connection is held at a time.
                if(_Print.IsConnected)
                {
                    _Print.Disconnect();
                }
                _Print = null;
            }
            _Print = new PrintHelper(this, _MacAddress);
            // A failed Connect() shows lan_120, but the polling thread still starts and runs its
            // full wait before reporting a failure.
            if(!_Print.Connect())
            {
                _AlertDialog = (new AlertDialog.Builder(this))
                        .setTitle(getString(R.string.lan_2))
                        .setMessage(getString(R.string.lan_120))
                        .setPositiveButton(getString(R.string.lan_79), null).show();
            }
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // count starts at 1 and the loop breaks once count exceeds 10, so an
                    // unconnected printer gets 11 one-second sleeps (about 11 seconds) before
                    // giving up.
                    int count = 1;
                    boolean isOk = false;
                    // poll the connection once a second; an interrupted sleep does not count as a try
                    while(true)
                    {
                        try
                        {
                            Thread.sleep(1000);
                            if(_Print.IsConnected)
                            {
                                // Printing runs on this worker thread; the connection is closed
                                // right after, whatever Print returns.
                                isOk = _Print.Print(getString(R.string.lan_121));
                                _Print.Disconnect();
                                break;
                            }
                            if(count > 10)
                            {
                                break;
                            }
                        }
                        catch(InterruptedException ex)
                        {
                            // Skipping count++ here means an interrupted sleep is retried without
                            // using up one of the tries.
                            continue;
                        }
                        count++;
                    }

                    _ProgressDialog.dismiss();
                    if(isOk)
                    {
                        // Dialogs must be built on the UI thread, so the result is posted there;
                        // isOk chooses between lan_122 and lan_123.
                        PrinterPairActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _AlertDialog = (new AlertDialog.Builder(PrinterPairActivity.this))
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_122))
                                        .setPositiveButton(getString(R.string.lan_79), null).show();
                            }
                        });
                    }
                    else
                    {
                        PrinterPairActivity.this.runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                _AlertDialog = (new AlertDialog.Builder(PrinterPairActivity.this))
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_123))
                                        .setPositiveButton(getString(R.string.lan_79), null).show();
                            }
                        });
                    }
                }
            }).start();
        }
        catch(Exception ex)
        {

        }
    }
}
