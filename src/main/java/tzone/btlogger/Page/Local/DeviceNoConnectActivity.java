/*
 * Shows live readings of one Bluetooth logger, chosen by the SN passed in the intent, without
 * connecting to it. onCreate reads the SN and calls Scan. Scan sets up a BroadcastService with
 * _LocalBluetoothCallBack, starts one scan and shows a wait dialog that can be cancelled. A
 * background thread closes the page if nothing matches within 15 seconds. The callback parses each
 * advertisement into a Device, and only those whose SN equals the requested one reach ShowConfig
 * on the UI thread. The first match sets _IsAllowScan, after which the timer started in onResume
 * restarts the scan every half second; onPause and onDestroy cancel the timer.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.DateUtil;

import java.util.Timer;
import java.util.TimerTask;

import tzone.btlogger.R;

public class DeviceNoConnectActivity extends Activity {
    private Dialog _AlertDialog;
    /**
     * Wait dialog shown while the first scan runs; ShowConfig dismisses it, or the 15-second
     * thread cancels it.
     */
    private ProgressDialog _ProgressDialog;
    /**
     * Timer created by AutoScan; it is made again on each onResume and cancelled in onPause and
     * onDestroy.
     */
    private Timer _Timer;

    private ImageView btnBack;
    private TextView labDeviceName2;
    private TextView labbattery;
    private TextView labRealtimeTemperature2;
    private TextView labRealtimeHumidity2;
    private TextView labRealtimeTime;

    private String SN = "";                          //参数:设备SN
    private String Token="000000";                   //参数：登录Token

    private BluetoothAdapter _BluetoothAdapter;
    private BroadcastService _BroadcastService;

    private boolean _IsInit = false;                //是否已初始化
    private boolean _IsScanning = false;            //是否已启动扫描
    /**
     * Set true only by ShowConfig once a matching device is shown; it decides both whether the
     * 15-second timeout closes the page and whether AutoScan's ticks start scans.
     */
    private boolean _IsAllowScan=false;             //是否允许扫描

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_device_no_connect);

        btnBack = findViewById(R.id.btnBack);
        labDeviceName2 = findViewById(R.id.labDeviceName2);
        labbattery = findViewById(R.id.labbattery);
        labRealtimeTemperature2 = findViewById(R.id.labRealtimeTemperature2);
        labRealtimeHumidity2 = findViewById(R.id.labRealtimeHumidity2);
        labRealtimeTime = findViewById(R.id.labRealtimeTime);

        //Exchange Value
        try {
            // Missing extras throw here, so the page toasts and finishes. finish() does not end
            // onCreate: Scan() still runs below and returns at once for the missing SN.
            SN = getIntent().getExtras().getString("SN");
        } catch (Exception ex) {
            Toast.makeText(DeviceNoConnectActivity.this, getString(R.string.lan_96), Toast.LENGTH_SHORT).show();
            finish();
        }

        //Button Back
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //Scan Device
        Scan();
    }

    //Scan Device
    protected void Scan() {
        try {
            // finish() only schedules closing, so the method returns here.
            if (SN==null || SN.equals("")){
                finish();
                return;
            }

            // The service is kept across calls, so a repeated Scan reuses it instead of building
            // another.
            if (_BroadcastService == null) {
                _BroadcastService = new BroadcastService();
            }

            final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            _BluetoothAdapter = bluetoothManager.getAdapter();

            // If Init returns false, _IsInit stays false, so AutoScan's ticks never scan, and the
            // page stays open with only a toast.
            if (_BroadcastService.Init(_BluetoothAdapter, _LocalBluetoothCallBack)) {
                _IsInit = true;
                // _IsScanning blocks a second StartScan and a second timeout thread while one is
                // already running.
                if (!_IsScanning) {
                    _IsScanning = true;

                    _BroadcastService.StartScan();

                    // Any earlier dialog is dismissed first, so only one wait dialog is on screen.
                    if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                        _ProgressDialog.dismiss();
                    }
                    // The dialog is cancelable; backing out of it, or cancel() from the timeout
                    // thread, runs onCancel, which toasts and closes the page.
                    _ProgressDialog = ProgressDialog.show(DeviceNoConnectActivity.this, "", getString(R.string.lan_99), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(DeviceNoConnectActivity.this, getString(R.string.lan_100), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });

                    //[15秒]内未发现设备则停止扫描并关闭等待框
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(15 * 1000);
                                // A device found in time sets _IsAllowScan, so this branch is
                                // skipped and the page stays; otherwise scanning stops and
                                // cancelling the dialog closes the page through its cancel
                                // listener.
                                if (_IsScanning  && !_IsAllowScan) {
                                    _BroadcastService.StopScan();
                                    _ProgressDialog.cancel();
                                    _IsScanning = false;
                                }
                            } catch (Exception ex) {

                            }
                        }
                    }).start();
                }
            } else {
                _IsInit = false;
                Toast.makeText(DeviceNoConnectActivity.this, getString(R.string.lan_7), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception ex) {
            // Any exception in the steps above resets both flags so the timer ticks do nothing,
            // shows the message and closes the page.
            _IsInit = false;
            _IsScanning = false;
            Toast.makeText(DeviceNoConnectActivity.this, getString(R.string.lan_100)+" ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    //开启定时器，自动搜索蓝牙设备
    protected void AutoScan() {
        try {
            // An old timer is cancelled first, because a cancelled Timer cannot take new tasks and
            // two live timers would both start scans.
            if (_Timer != null) _Timer.cancel();
            _Timer = new Timer();
            TimerTask task = new TimerTask() {
                public void run() {
                    try {
                        synchronized (this) {
                            // Ticks before a device has been matched, or after a failed Init, do
                            // nothing.
                            if (_IsInit && _IsAllowScan)
                                _BroadcastService.StartScan();
                        }
                    } catch (Exception ex) {
                    }
                }
            };
            // First tick after 1000 ms, then one every 500 ms: ticks at 1.0 s, 1.5 s, 2.0 s and so
            // on until the timer is cancelled.
            _Timer.schedule(task, 1 * 1000, 1 * 500);
        } catch (Exception ex) {
            Log.e("DeviceNoConnectActivity", "AutoScan:" + ex.toString());
        }
    }

    /**
     * Receives scan results from the BroadcastService; OnEntered and OnUpdate do the same work,
     * while exits and scan completion are ignored.
     */
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnEntered(final BLE ble) {
            final Device device = new Device();
            // Parsing runs on the callback's thread; only the view update is posted to the UI
            // thread, as the labels may only be touched there.
            device.fromScanData(ble);

            // Devices with no SN or a different SN are dropped; the null check keeps equals from
            // running on a null SN.
            if (device.SN != null && device.SN.equals(SN)) {
                DeviceNoConnectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowConfig(device);
                    }
                });
            }
        }

        @Override
        public void OnUpdate(final BLE ble) {
            final Device device = new Device();
            device.fromScanData(ble);

            if (device.SN != null && device.SN.equals(SN)) {
                DeviceNoConnectActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShowConfig(device);
                    }
                });
            }
        }

        @Override
        public void OnExited(BLE ble) {

        }

        @Override
        public void OnScanComplete() {
        }
    };

    /**
     * Fills the labels from one matched Device on the UI thread and ends the waiting phase on its
     * first call.
     */
    protected void ShowConfig(final Device device) {
        try {
            if (_ProgressDialog != null && _ProgressDialog.isShowing()) {
                _ProgressDialog.dismiss();
            }
            // From here on the timeout thread leaves the page open, and AutoScan's ticks start
            // scans again.
            _IsAllowScan = true;

            if (device != null) {
                labDeviceName2.setText("(" + device.SN + ")");

                if (device.HardwareModel != null && !device.HardwareModel.equals("")) {
                    // Known hardware codes add a model label before the SN, e.g. "3A02" with SN
                    // 123 gives BT05(123); other codes keep the plain (123) text set above.
                    if ((device.HardwareModel.equals("3901") || device.HardwareModel.equals("3902") || device.HardwareModel.equals("3C01"))) {
                        labDeviceName2.setText("BT04(" + device.SN + ")");
                    } else if (device.HardwareModel.equals("3A01") || device.HardwareModel.equals("3A02")|| device.HardwareModel.equals("3A04")) {
                        labDeviceName2.setText("BT05(" + device.SN + ")");
                    }
                }

                // A value of -1000 is skipped, so the label keeps the last reading shown; the same
                // rule applies to temperature and humidity below.
                if (device.Battery != -1000) {
                    labbattery.setText(getString(R.string.lan_45) + " " + device.Battery + "%");
                }

                if (device.Temperature != -1000) {
                    labRealtimeTemperature2.setText(device.Temperature + "℃");
                }

                if (device.Humidity != -1000) {
                    labRealtimeHumidity2.setText(device.Humidity + "%");
                }

                if (device.LastScanTime != null) {
                    labRealtimeTime.setText(DateUtil.ToString(device.LastScanTime, "yyyy-MM-dd HH:mm:ss"));
                }

                // Colour rule: "40" turns the temperature red, "80" leaves the colour as it was,
                // and any other code sets it black.
                if (device.AlarmType.equals("80") || device.AlarmType.equals("40")) {
                    //报警类型"80"时保持当前颜色
                    if (!device.AlarmType.equals("80")) {
                        labRealtimeTemperature2.setTextColor(Color.RED);
                    }
                } else {
                    labRealtimeTemperature2.setTextColor(Color.BLACK);
                }
            }
        } catch (Exception ex) {
            // Any exception while filling the labels shows a toast with the message and closes the
            // page.
            Toast.makeText(DeviceNoConnectActivity.this, getString(R.string.lan_105)+" ex:"+ex.toString(), Toast.LENGTH_SHORT).show();
            this.finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_device_no_connect, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        // Starts the repeating scan timer each time the page returns to the foreground; its ticks
        // do nothing until a device has been matched.
        super.onResume();
        AutoScan();
    }

    @Override
    protected void onPause() {
        // onResume starts the timer again.
        if (_Timer != null) _Timer.cancel();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Stops the timer and the scan; errors here are ignored so super.onDestroy still runs.
        try {
            if (_Timer != null) _Timer.cancel();
            if (_BroadcastService != null) {
                _BroadcastService.StopScan();
            }
        } catch (Exception ex) {
        }
        super.onDestroy();
    }
}
