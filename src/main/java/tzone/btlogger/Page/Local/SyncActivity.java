/*
 * Finds one Bluetooth LE data logger by the serial number passed in the intent, downloads its
 * stored records, saves them as a Report, and shows statistics and a chart, with printing and
 * upload on demand. The stages form a chain driven by callbacks: Scan, Connect when a matching
 * advertisement arrives, an optional token check, ReadConfig, SyncData, record packets in
 * OnReceiveCallBack, SaveData, then DataShow and LoadChart. Each stage sets a busy flag and clears
 * the previous stage's flag. A watchdog thread cancels the stage's dialog, which finishes the
 * activity, if that flag is still set after a timeout. _Report and the Buffer queue carry data
 * between stages.
 */
package tzone.btlogger.Page.Local;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;
import com.TZONE.Bluetooth.Temperature.BroadcastService;
import com.TZONE.Bluetooth.Temperature.ConfigService;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;
import com.TZONE.Bluetooth.Utils.BinaryUtil;
import com.TZONE.Bluetooth.Utils.DateUtil;
import com.TZONE.Bluetooth.Utils.StringConvertUtil;
import com.TZONE.Bluetooth.Utils.StringUtil;
import com.alibaba.fastjson.JSON;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.UUID;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Core.PrintHelper;
import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Model.ReportData;
import tzone.btlogger.R;

public class SyncActivity extends Activity {

    private ImageView btnBack;
    /**
     * Value labels are filled by SyncData (serial, interval, count) and again by DataShow after
     * the report is saved; labPrintDevice2 is set only in onCreate.
     */
    private TextView
            labSN2,//设备序列号
            labSaveInterval2,//采样频率
            labAlarm2,//报警参数
            labDataCount2,//数据条数
            labTempMax2,//温度最大值
            labTempMin2,//温度最小值
            labTempAvg2,//温度平均值
            labHumidityMax2,//湿度最大值
            labHumidityMin2,//湿度最小值
            labHumidityAvg2,//湿度平均值
            labBeginTime2,//开始时间
            labEndTime2,//结束时间
            labPrintDevice2;//打印机设备
    private Button btnPrintReport;//打印
    private LineChart chart;

    /**
     * Created in onCreate once SN is known. Connect and SyncData fill it with device settings, and
     * SaveData adds records and statistics. DataShow, LoadChart, Print and the upload success path
     * all read this same instance.
     */
    private Report _Report;
    /**
     * Must be non-empty, or Scan finishes the activity; OnEntered compares each scanned device's
     * serial with it.
     */
    private String SN = "";//设备序列号
    /**
     * Pre-fills the token dialog and is sent by CheckToken after services are discovered, when
     * AppConfig.IsShowToken is set.
     */
    private String Token = "000000";//设备令牌
    /**
     * Model and firmware start with these defaults and are replaced in Connect. OnReceiveCallBack
     * uses them to choose the record size, and SaveData copies them into each Device before
     * decoding.
     */
    private String HardwareModel = "3A01";
    private String Firmware = "";
    private Dialog _AlertDialog;//对话框
    /**
     * The stage flags below stop a step from starting twice and are polled by the watchdog
     * threads. Each stage clears the flag of the previous one, so a watchdog that wakes after its
     * stage has moved on does nothing.
     */
    private boolean _IsInit = false;//蓝牙初始化
    private boolean _IsScanning = false;//扫描状态
    private boolean _IsConnecting = false;//连接状态
    private boolean _IsReading = false;//配置读取状态
    private boolean _IsSync = false;//数据同步状态
    private boolean _IsSaving = false;//文件保存状态
    /**
     * Set while an upload request is in flight and cleared in onFinish or when building the
     * request fails, so a second Cloud_Upload call is ignored meanwhile.
     */
    public boolean IsUploadRunning = false;//上传状态

    private BluetoothAdapter _BluetoothAdapter;
    private BroadcastService _BroadcastService;//蓝牙广播服务
    private ConfigService _ConfigService;//蓝牙配置服务
    /**
     * One dialog field is reused by every stage: each stage dismisses the dialog showing before
     * creating its own, and watchdogs and callbacks act on whichever instance the field holds when
     * they run.
     */
    private ProgressDialog _ProgressDialog;
    /**
     * Filled with one byte array per record by OnReceiveCallBack and drained in order by the
     * SaveData worker; SyncData clears it before a new transfer.
     */
    public Queue<byte[]> Buffer = new LinkedList<byte[]>();//数据缓存

    /**
     * _SyncCount is the record total reported by the device, _SyncIndex counts records taken from
     * packets, and _SyncProgress is the last percentage at which the bar was moved.
     */
    private int _SyncCount = 0;//同步总数
    private int _SyncIndex = 0;//同步进度
    private int _SyncProgress = 0;//同步进度百分比

    /**
     * Recreated on every print; any previous instance is disconnected first.
     */
    private PrintHelper _Print = null;//打印

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Binds the views, reads the serial number and wires the buttons, then starts either the
        // token prompt or the scan directly.
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
        setContentView(R.layout.activity_sync);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        labSN2 = (TextView) this.findViewById(R.id.labSN2);
        labSaveInterval2 = (TextView) this.findViewById(R.id.labSaveInterval2);
        labAlarm2 = (TextView) this.findViewById(R.id.labAlarm2);

        labDataCount2 = (TextView) this.findViewById(R.id.labDataCount2);
        labTempMax2 = (TextView) this.findViewById(R.id.labTempMax2);
        labTempMin2 = (TextView) this.findViewById(R.id.labTempMin2);
        labTempAvg2 = (TextView) this.findViewById(R.id.labTempAvg2);
        labHumidityMax2 = (TextView) this.findViewById(R.id.labHumidityMax2);
        labHumidityMin2 = (TextView) this.findViewById(R.id.labHumidityMin2);
        labHumidityAvg2 = (TextView) this.findViewById(R.id.labHumidityAvg2);
        labBeginTime2 = (TextView) this.findViewById(R.id.labBeginTime2);
        labEndTime2 = (TextView) this.findViewById(R.id.labEndTime2);
        labPrintDevice2 = (TextView) this.findViewById(R.id.labPrintDevice2);
        btnPrintReport = (Button) this.findViewById(R.id.btnPrintReport);
        chart = (LineChart) this.findViewById(R.id.chart);

        //获取序列号
        try {
            // If the intent has no extras bundle, getExtras() returns null and this line throws,
            // so the catch shows a message and finishes. A missing SN key only leaves SN null,
            // which Scan then rejects.
            SN = this.getIntent().getExtras().getString("SN");

            _Report = new Report();
            _Report.SN = SN;

        }
        catch (Exception ex) {
            Toast.makeText(SyncActivity.this, getString(R.string.lan_96), Toast.LENGTH_SHORT).show();
            finish();
        }
        //返回
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //打印
        btnPrintReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The printer is checked at click time; without one, an alert is shown instead of
                // printing.
                if(AppConfig.DefaultPrinter != null){
                    Print(_Report);
                }
                else{
                    _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                            .setTitle(getString(R.string.lan_2))
                            .setMessage(getString(R.string.lan_124))
                            .setPositiveButton(getString(R.string.lan_79), null)
                            .show();
                }
            }
        });
        // The button starts disabled and is enabled only if a default printer exists when the
        // activity is created; that printer's name is shown next to it.
        btnPrintReport.setEnabled(false);
        if(AppConfig.DefaultPrinter != null) {
            labPrintDevice2.setText(""+AppConfig.DefaultPrinter.Name);
            btnPrintReport.setEnabled(true);
        }

        // With tokens enabled, the scan waits until the user confirms the token dialog.
        if(AppConfig.IsShowToken){
            InputToken();
        }
        else {
            Scan();
        }
    }

    /**
     * 参数验证
     */
    public void InputToken(){
        // Shows a dialog with a field pre-filled with the current token. OK stores the text and
        // starts Scan, while cancelling the dialog (for example with Back) finishes the activity.
        // The stored token is sent to the device later, in OnServicesed.
        final EditText txtToken = new EditText(SyncActivity.this);
        txtToken.setText(""+Token);
        new AlertDialog.Builder(this)
                .setTitle(getString(R.string.lan_97))
                .setView(txtToken)
                .setPositiveButton(getString(R.string.lan_79), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        try{
                            Token = txtToken.getText().toString();
                        }
                        catch (Exception ex){
                            _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                                    .setTitle(getString(R.string.lan_2))
                                    .setMessage(getString(R.string.lan_98))
                                    .setPositiveButton(getString(R.string.lan_79), null)
                                    .show();
                        }
                        // Scan runs even when reading the text failed; in that case the previous
                        // Token stays in use.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Scan();
                            }
                        });
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                })
                .show();
    }

    /**
     * 扫描
     */
    protected void Scan(){

        try {
            // Without a serial number there is nothing to match scan results against, so the
            // activity ends.
            if(SN == null || SN.equals("")) {
                finish();
                return;
            }

            // An existing broadcast service is reused. Init binds it to the adapter and to
            // _LocalBluetoothCallBack, whose OnEntered drives the next stage.
            if(_BroadcastService == null)
                _BroadcastService = new BroadcastService();
            BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
            _BluetoothAdapter = bluetoothManager.getAdapter();
            if (_BroadcastService.Init(_BluetoothAdapter, _LocalBluetoothCallBack)) {
                _IsInit = true;
                // A scan already running is not restarted, so a second call only re-runs Init.
                if (!_IsScanning) {//扫描中
                    _IsScanning = true;

                    _BroadcastService.StartScan();
                    //等待对话框
                    if (_ProgressDialog != null && _ProgressDialog.isShowing())
                        _ProgressDialog.dismiss();
                    // The dialog is cancelable; cancelling it, by the user or by the watchdog
                    // below, shows a message and finishes the activity.
                    _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_99), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(SyncActivity.this, getString(R.string.lan_100), Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    //扫描超时处理
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try{
                                // After 15 seconds, if no matching device has been reached
                                // (Connect clears _IsScanning), the scan is stopped and the dialog
                                // cancelled, and its cancel listener then finishes the activity.
                                Thread.sleep(15000);
                                if (_IsScanning == true) {
                                    _BroadcastService.StopScan();
                                    _ProgressDialog.cancel();
                                    _IsScanning = false;
                                }
                            }
                            catch (Exception ex2){
                            }
                        }
                    }).start();
                }
            }
            else{
                // Init failed, so no scan starts and the activity stays open with only a message.
                _IsInit = false;
                Toast.makeText(SyncActivity.this, getString(R.string.lan_7), Toast.LENGTH_SHORT).show();
            }
        }
        catch (Exception ex){
            _IsInit = false;
            _IsScanning = false;
            Toast.makeText(SyncActivity.this, getString(R.string.lan_100) + " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Stops the scan and copies the advertised model, firmware and battery into the fields and the
     * report. It then opens a ConfigService to the device's MAC address. The call is ignored while
     * a connection attempt is pending, and the next step comes from _IConfigCallBack.OnServicesed.
     */
    protected void Connect(Device device){
        try{
            if(!_IsConnecting){
                _BroadcastService.StopScan();
                _IsScanning = false;
                if(device != null) {
                    HardwareModel = device.HardwareModel;
                    Firmware = device.Firmware;
                    // Battery is copied only when it differs from 1000; that value leaves the
                    // report's battery untouched.
                    if(device.Battery != 1000) {
                        _Report.Battery = device.Battery;
                    }
                    // Maps the model to a product name: for example "3902" gives "BT04", "3A04"
                    // gives "BT05", and an unlisted "3C01" gives "BT(3C01)".
                    if(device.HardwareModel.equals("3901") || device.HardwareModel.equals("3902")){
                        _Report.ProductType = "BT04";
                    }
                    else if(device.HardwareModel.equals("3A01") || device.HardwareModel.equals("3A02")|| device.HardwareModel.equals("3A04")){
                        _Report.ProductType = "BT05";
                    }
                    else{
                        _Report.ProductType = "BT(" + device.HardwareModel + ")";
                    }
                    _Report.FirmwareVersion = device.Firmware;
                }
                _IsConnecting = true;
                // Any earlier ConfigService is disposed before a new one is created for this
                // device.
                if (_ConfigService != null)
                    _ConfigService.Dispose();
                _ConfigService = new ConfigService(_BluetoothAdapter, SyncActivity.this, device.MacAddress, _IConfigCallBack);
                //等待对话框
                if (_ProgressDialog != null && _ProgressDialog.isShowing())
                    _ProgressDialog.dismiss();
                _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_101), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(SyncActivity.this, getString(R.string.lan_102), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                //连接超时处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            // 30-second watchdog. ReadConfig clears _IsConnecting, so if services
                            // were not reached by then, the dialog is cancelled and its listener
                            // finishes the activity.
                            Thread.sleep(30000);
                            if (_IsConnecting == true) {
                                _ProgressDialog.cancel();
                                _IsConnecting = false;
                            }
                        }
                        catch (Exception ex2){
                        }
                    }
                }).start();
            }
        }
        catch (Exception ex){
            _IsConnecting = false;
            Toast.makeText(SyncActivity.this, getString(R.string.lan_102) + " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Asks the connected device for its configuration; the answer arrives in OnReadConfigCallBack,
     * which passes it to SyncData. A 15-second watchdog cancels the dialog, and so finishes the
     * activity, if SyncData has not cleared _IsReading by then.
     */
    protected void ReadConfig(){
        try{
            if(!_IsReading){
                // Reaching this point means the connection stage succeeded, so clearing
                // _IsConnecting disarms the connect watchdog.
                _IsConnecting = false;
                _IsReading = true;
                _ConfigService.ReadConfig();
                //等待对话框
                if (_ProgressDialog != null && _ProgressDialog.isShowing())
                    _ProgressDialog.dismiss();
                _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_103), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(SyncActivity.this, getString(R.string.lan_104), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                //读取超时处理
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try{
                            Thread.sleep(15000);
                            if (_IsReading == true) {
                                _ProgressDialog.cancel();
                                _IsReading = false;
                            }
                        }
                        catch (Exception ex2){
                        }
                    }
                }).start();
            }
        }
        catch (Exception ex){
            _IsReading = false;
            Toast.makeText(SyncActivity.this, getString(R.string.lan_104) + " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Shows the device settings, copies them into the report, and starts the record transfer with
     * a progress bar whose maximum is the device's record count. Progress then advances in
     * OnReceiveCallBack, which calls SaveData once every record has arrived.
     */
    protected void SyncData(Device device){
        try{
            if(!_IsSync){
                // Clearing _IsReading disarms the read watchdog; the counters and Buffer are reset
                // so a repeated transfer starts from zero.
                _IsReading = false;
                _SyncIndex = 0;//同步进度
                _SyncCount = 0;//同步总数
                _SyncProgress = 0;//同步进度百分比
                Buffer.clear();
                //设备参数
                if (device != null) {
                    if (device.SN != null)
                        labSN2.setText(device.SN);
                    if (device.SaveInterval != 1000)
                        labSaveInterval2.setText(device.SaveInterval + " s");
                    // Only a count different from 1000 becomes _SyncCount; otherwise _SyncCount
                    // stays 0.
                    if (device.SavaCount != 1000) {
                        labDataCount2.setText(device.SavaCount + " ");
                        _SyncCount = device.SavaCount;
                    }
                    // Settings are copied into the report even when the labels above skipped a
                    // value of 1000.
                    _Report.SamplingInterval = device.SaveInterval;
                    _Report.LT = device.LT;
                    _Report.HT = device.HT;
                    _Report.Description = device.Description;
                    _Report.Location = device.Location;
                }
                // A count of -1000 or 0 leaves nothing to download, so the activity ends before
                // Sync is requested.
                if(device.SavaCount == -1000 || device.SavaCount == 0){
                    Toast.makeText(SyncActivity.this, getString(R.string.lan_136), Toast.LENGTH_SHORT).show();
                    _ProgressDialog.dismiss();
                    finish();
                    return;
                }
                _IsSync = true;

                // Sync(true) starts the stream of record packets delivered to OnReceiveCallBack.
                _ConfigService.Sync(true);
                //等待对话框
                if (_ProgressDialog != null && _ProgressDialog.isShowing())
                    _ProgressDialog.dismiss();
                //进度条
                _ProgressDialog = new ProgressDialog(this);
                _ProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                // Back cancels the transfer with a message and finishes the activity; touching
                // outside does not cancel.
                _ProgressDialog.setCancelable(true);
                _ProgressDialog.setCanceledOnTouchOutside(false);
                // The bar counts records rather than percent, so OnReceiveCallBack passes
                // _SyncIndex to setProgress; for example, with 250 records, 125 received fill half
                // the bar.
                _ProgressDialog.setMax(_SyncCount);
                _ProgressDialog.setMessage(getString(R.string.lan_137));
                _ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(SyncActivity.this, getString(R.string.lan_138), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                _ProgressDialog.show();
                _ProgressDialog.setProgress(0);
            }
        }
        catch (Exception ex){
            _IsSync = false;
            Toast.makeText(SyncActivity.this, getString(R.string.lan_139) + " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /**
     * Ends the transfer, then, on a worker thread, decodes every buffered record into the report
     * and computes min, max and average temperature and humidity plus the time range. It then
     * generates and stores the report and, on success, shows it through DataShow on the UI thread.
     */
    protected void SaveData(){
        try{
            if(!_IsSaving) {
                _IsSync = false;
                // The config connection is released here because the expected number of records
                // has been received.
                _ConfigService.Dispose();
                if (_ProgressDialog != null && _ProgressDialog.isShowing())
                    _ProgressDialog.dismiss();
                // With no records buffered, nothing is saved and the screen keeps only the values
                // set by SyncData.
                if (Buffer == null || Buffer.size() == 0)
                    return;
                _IsSaving = true;

                // The dialog cannot be cancelled, so the user cannot leave while the report is
                // being written.
                _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_140), true, false, null);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        boolean isShow = false;
                        //统计
                        double totalTemperature = 0;
                        int totalTemperature_count = 0;
                        double totalHumidity = 0;
                        int totalHumidity_count = 0;
                        try {

                            //装入数据集
                            while (Buffer.size() > 0) {
                                Device device = new Device();
                                device.HardwareModel = HardwareModel;
                                device.Firmware = Firmware;
                                // Each record is decoded with the connected device's model and
                                // firmware. A record without a UTC time is skipped and is not
                                // counted.
                                device.fromNotificationData(Buffer.remove());
                                if (device == null || device.UTCTime == null)
                                    continue;
                                // -1000.0 marks a missing reading and is left out of the
                                // statistics. While the report's min or max still holds -1000.0,
                                // the first real reading seeds it. Example: readings 21.5, 19.0
                                // and 23.2 give min 19.0 and max 23.2.
                                if (device.Temperature != -1000.0) {
                                    totalTemperature += device.Temperature;
                                    totalTemperature_count += 1;

                                    if (_Report.MaxTemp == -1000.0)
                                        _Report.MaxTemp = device.Temperature;
                                    if (_Report.MinTemp == -1000.0)
                                        _Report.MinTemp = device.Temperature;

                                    if (device.Temperature > _Report.MaxTemp)
                                        _Report.MaxTemp = device.Temperature;
                                    if (device.Temperature < _Report.MinTemp)
                                        _Report.MinTemp = device.Temperature;
                                }
                                if (device.Humidity != -1000.0) {
                                    totalHumidity += device.Humidity;
                                    totalHumidity_count += 1;

                                    if (_Report.MaxHumidity == -1000.0)
                                        _Report.MaxHumidity = device.Humidity;
                                    if (_Report.MinHumidity == -1000.0)
                                        _Report.MinHumidity = device.Humidity;

                                    if (device.Humidity > _Report.MaxHumidity)
                                        _Report.MaxHumidity = device.Humidity;
                                    if (device.Humidity < _Report.MinHumidity)
                                        _Report.MinHumidity = device.Humidity;
                                }
                                // Every decoded record with a time is stored, even if both its
                                // temperature and humidity are missing.
                                ReportData reportData = new ReportData(device);
                                _Report.Data.add(reportData);
                            }
                            _Report.DataCount = _Report.Data.size();
                            if (_Report.Data.size() > 0) {
                                // Averages use only valid readings and are passed through
                                // StringUtil.ToString with 1, then parsed back; for example, 20.0,
                                // 22.0 and 23.0 give 65.0 / 3 before formatting. With no valid
                                // reading, the average is not set.
                                if (totalTemperature_count > 0)
                                    _Report.AvgTemp = Double.parseDouble(StringUtil.ToString(totalTemperature / totalTemperature_count, 1));
                                if (totalHumidity_count > 0)
                                    _Report.AvgHumidity = Double.parseDouble(StringUtil.ToString(totalHumidity / totalHumidity_count, 1));

                                //报表时间
                                _Report.BeginTime = _Report.Data.get(0).RecordTime;
                                // Begin and end times are taken from the first and last records in
                                // arrival order.
                                _Report.EndTime = _Report.Data.get(_Report.Data.size() - 1).RecordTime;
                            }
                            //生成报表
                            _Report.Generate();

                            //保存报表
                            ReportHelper helper = new ReportHelper();
                            // DataShow runs only when ReportHelper.Add returns true; otherwise the
                            // dialog just closes.
                            if (helper.Add(_Report))
                                isShow = true;
                            _ProgressDialog.dismiss();
                            _IsSaving = false;
                            //数据回写
                            if (isShow) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        DataShow();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            // Any failure while decoding or saving just closes the dialog and
                            // clears the flag; nothing is shown to the user.
                            _ProgressDialog.dismiss();
                            _IsSaving = false;
                        }
                    }
                }).start();
            }
        }
        catch (Exception ex) {
            _IsSaving = false;
            Toast.makeText(SyncActivity.this, getString(R.string.lan_141) + " ex:" + ex.toString(), Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    public void DataShow(){
        // Writes the thresholds, count and statistics into the labels, skipping any statistic
        // still at -1000.0, and then draws the chart. Any exception silently stops the remaining
        // updates.
        try{
            //报警参数
            labAlarm2.setText(_Report.LT + "℃," + _Report.HT + "℃");
            //数据
            labDataCount2.setText(""+_Report.DataCount);
            if(_Report.MaxTemp != -1000.0)
                labTempMax2.setText(_Report.MaxTemp+" ℃");
            if(_Report.MinTemp != -1000.0)
                labTempMin2.setText(_Report.MinTemp+" ℃");
            if(_Report.AvgTemp != -1000.0)
                labTempAvg2.setText(_Report.AvgTemp+" ℃");
            if(_Report.MaxHumidity != -1000.0)
                labHumidityMax2.setText(_Report.MaxHumidity+" %");
            if(_Report.MinHumidity != -1000.0)
                labHumidityMin2.setText(_Report.MinHumidity+" %");
            if(_Report.AvgHumidity != -1000.0)
                labHumidityAvg2.setText(_Report.AvgHumidity+" %");
            // Stored times are shifted by AppConfig.Timezone hours only for display; for example,
            // a record at 02:00 with Timezone 8 shows as 10:00.
            labBeginTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.BeginTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
            labEndTime2.setText(DateUtil.ToString(DateUtil.DateAddHours(_Report.EndTime,AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
            LoadChart();
        }
        catch (Exception ex){
        }
    }

    /**
     * 加载图表
     */
    private void LoadChart(){
        // Builds four line series on one index-based X axis: temperature, humidity, and two flat
        // dashed lines at the report's HT and LT thresholds.
        try{
            chart.setBackgroundColor(Color.WHITE);
            chart.setGridBackgroundColor(Color.WHITE);
            Description description = new Description();
            description.setText("");
            chart.setDescription(description);//设置描述信息
            chart.setAlpha(0.8f);//设置透明度

            chart.setTouchEnabled(true);//设置是否可以触摸
            chart.setDragEnabled(true);//设置移动时图表跟着移动
            chart.setScaleEnabled(true);//设置缩放
            chart.setPinchZoom(true);//设置xy轴同时缩放

            XAxis xAxis = chart.getXAxis();//获取x轴
            xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);//设置x轴在哪里
            xAxis.setEnabled(true);//设置是否显示
            xAxis.setDrawAxisLine(false);//不显示轴线
            xAxis.setDrawGridLines(false);//不显示网格线
            xAxis.setDrawLabels(true);//显示标签
            xAxis.setLabelCount(2);//设置标签个数
            xAxis.setAvoidFirstLastClipping(true);//避免首尾标签被裁剪
            xAxis.setLabelRotationAngle(45);//标签倾斜

            // The right axis stays but is hidden, so only the left axis shows values.
            YAxis yAxis = chart.getAxisRight();
            yAxis.setDrawLabels(false);//不显示标签
            yAxis.setDrawGridLines(false);//不显示网格线
            yAxis.setDrawAxisLine(false);//不显示轴线

            YAxis leftAxis = chart.getAxisLeft();//获取左侧y轴
            leftAxis.setDrawAxisLine(true);//显示y轴线
            // The left axis fits the data range instead of starting at zero, so small temperature
            // changes stay visible.
            leftAxis.setStartAtZero(false);//设置是否从零开始

            final List<String> xVals = new ArrayList<String>();//标签
            List<Entry> yVals = new ArrayList<Entry>();//画图
            List<Entry> yVals2 = new ArrayList<Entry>();//画图
            List<Entry> yHT = new ArrayList<Entry>();//画图
            List<Entry> yLT = new ArrayList<Entry>();//画图

            // A point's X value is its index in _Report.Data. xVals holds the matching time label,
            // which the axis formatter and the marker look up by that index.
            for (int i = 0; i < _Report.Data.size(); i++) {
                ReportData reportData = _Report.Data.get(i);
                if (reportData.RecordTime != null) {
                    try{
                        xVals.add(DateUtil.ToString(DateUtil.DateAddHours(reportData.RecordTime,AppConfig.Timezone), "yyyy/MM/dd HH:mm:ss"));
                        yVals.add(new Entry(i, (float)reportData.Temperature));
                        // Humidity points are added only for valid readings, so the humidity line
                        // can have gaps or be empty, while temperature is plotted for every record
                        // with a time.
                        if (reportData.Humidity != -1000.0)
                            yVals2.add(new Entry(i, (float) reportData.Humidity));
                    }
                    catch (Exception ex){
                        Log.e("SyncActivity"," i:" + i);
                    }
                }
            }
            // Each threshold is a two-point line from the first to the last label index; for
            // example, with 100 labels it spans X 0 to 99 at the HT or LT value.
            yHT.add(new Entry(0, (float) _Report.HT));
            yHT.add(new Entry(xVals.size() - 1, (float)_Report.HT));
            yLT.add(new Entry(0, (float) _Report.LT));
            yLT.add(new Entry(xVals.size()-1, (float)_Report.LT));

            //设置X轴
            xAxis.setValueFormatter(new IAxisValueFormatter() {
                @Override
                public String getFormattedValue(float v, AxisBase axisBase) {
                    // The float axis value is truncated to an index into xVals.
                    return xVals.get((int) v);
                }
            });

            // More than 500 points start zoomed in; for example, 1500 points give a scale of 3.0,
            // so about 500 points fit on screen at once.
            if(xVals.size() > 500){
                float scale = (float) (xVals.size()/500.0);
                chart.zoom(scale,0,0,0);
            }
            Legend legend = chart.getLegend();
            legend.setEnabled(true);

            LineDataSet set1 = new LineDataSet(yVals, getString(R.string.lan_126));
            set1.setDrawCircles(true);//设置圆点
            set1.setColor(Color.parseColor("#FF7F00"));
            set1.setCircleColor(Color.parseColor("#FF7F00"));

            LineDataSet set2 = new LineDataSet(yVals2, getString(R.string.lan_127));
            set2.setDrawCircles(true);//设置圆点
            set2.setColor(Color.parseColor("#008000"));
            set2.setCircleColor(Color.parseColor("#008000"));

            LineDataSet setHT = new LineDataSet(yHT, "" + _Report.HT);
            setHT.enableDashedLine(10,10,0);
            setHT.setDrawCircles(false);//设置圆点
            setHT.setColor(Color.parseColor("#FF0000"));
            setHT.setCircleColor(Color.parseColor("#FF0000"));

            LineDataSet setLT = new LineDataSet(yLT, "" + _Report.LT);
            setLT.enableDashedLine(10,10,0);
            setLT.setDrawCircles(false);//设置圆点
            setLT.setColor(Color.parseColor("#0080FF"));
            setLT.setCircleColor(Color.parseColor("#0080FF"));

            LineData data = new LineData();
            data.addDataSet(set1);
            data.addDataSet(set2);
            data.addDataSet(setHT);
            data.addDataSet(setLT);
            data.setDrawValues(false);//设置不显示数值

            chart.setData(data);//添加数据
            chart.animateX(0);//设置各动画

            // Allows zooming out to half width on X, but not below full height on Y.
            chart.setScaleMinima(0.5f, 1.0f);//设置最小缩放系数
            chart.invalidate();//刷新图表

            // The marker gets the same label list, so a tapped point shows its time next to its
            // value.
            CustomMarkerView mv = new CustomMarkerView(this, R.layout.control_chart_tip, xVals);
            chart.setMarkerView(mv);
        }
        catch (Exception ex){

        }
    }

    /**
     * Tooltip shown above a selected chart point, inflated from control_chart_tip, showing the
     * point's time label and Y value.
     */
    public class CustomMarkerView extends MarkerView{
        private TextView labContent;
        private List<String> _xVals;

        public CustomMarkerView(Context context, int layoutResource, List<String> xVals) {
            super(context, layoutResource);
            labContent = (TextView)findViewById(R.id.labContent);
            _xVals = xVals;
        }

        @Override
        public void refreshContent(Entry e, Highlight highlight) {
            try {
                // The entry's X index selects its time label; if the lookup throws, the previous
                // text stays in place.
                labContent.setText(_xVals.get((int) e.getX()) + " , " + e.getY());
            }
            catch (Exception ex){

            }
            super.refreshContent(e, highlight);
        }

        @Override
        public MPPointF getOffset() {
            // A negative half width and full height centre the tooltip horizontally just above the
            // point.
            return new MPPointF(-(getWidth() / 2), -getHeight());
        }
    }

    /**
     * 上传数据
     * @param report
     */
    public void Cloud_Upload(Report report){
        // Posts the report as a JSON body to AppConfig.ServerInfo while a blocking dialog is
        // shown, and only one upload runs at a time. On a response with result 1, the activity's
        // _Report is marked Status 1 and updated in storage, and a success alert appears; other
        // responses and failures show a toast.
        try{
            if(!IsUploadRunning){
                IsUploadRunning = true;
                String requestUrl = "http://" + AppConfig.ServerInfo + "/ajax/idata_report.aspx";
                //调整时间 (on a copy: the shown and stored report keeps its own times)
                report = JSON.parseObject(JSON.toJSONString(report), Report.class);
                // Begin, end and creation times, and every record and server time, are moved by
                // AppConfig.Timezone hours, the same shift DataShow applies for display.
                report.BeginTime = DateUtil.DateAddHours(report.BeginTime,AppConfig.Timezone);
                report.EndTime = DateUtil.DateAddHours(report.EndTime,AppConfig.Timezone);
                report.CreateTime = DateUtil.DateAddHours(report.CreateTime,AppConfig.Timezone);
                for(int i = 0;i< report.Data.size();i++){
                    report.Data.get(i).RecordTime = DateUtil.DateAddHours(report.Data.get(i).RecordTime,AppConfig.Timezone);
                    report.Data.get(i).ServerTime = DateUtil.DateAddHours(report.Data.get(i).ServerTime,AppConfig.Timezone);
                }
                String requestData = JSON.toJSONString(report);
                AsyncHttpClient client = new AsyncHttpClient();
                client.setConnectTimeout(10000);//设置连接超时
                try {
                    // The body and the response are both handled as gb2312. StringEntity can throw
                    // UnsupportedEncodingException, which is caught below to release the upload
                    // flag.
                    StringEntity entity = new StringEntity(requestData,"gb2312");
                    client.post(this, requestUrl, entity, "application/json;charset=gb2312", new JsonHttpResponseHandler("gb2312") {
                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                            boolean isSuccess = false;
                            try {
                                if (statusCode == 200 && response != null) {
                                    // A missing result key makes getInt throw, and the catch
                                    // swallows it without a message.
                                    int result = response.getInt("result");
                                    if(result == 1){
                                        isSuccess = true;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    _ProgressDialog.dismiss();
                                                    // The status is set on _Report, the report shown on
                                                    // this screen, not on the copy that was sent.
                                                    _Report.Status = 1;

                                                    ReportHelper helper = new ReportHelper();
                                                    helper.Update(_Report);

                                                    _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                                                            .setTitle(getString(R.string.lan_2))
                                                            .setMessage(getString(R.string.lan_128))
                                                            .setPositiveButton(getString(R.string.lan_79), null)
                                                            .show();
                                                }
                                                catch (Exception ex){
                                                    Log.e("SyncActivity","Cloud_Upload runOnUiThread:" + ex.toString());
                                                }
                                            }
                                        });
                                    }
                                }
                                if(!isSuccess){
                                    String errMsg = getString(R.string.lan_129);
                                    if(!errMsg.isEmpty()) {
                                        Toast error = Toast.makeText(getApplicationContext(), errMsg, Toast.LENGTH_SHORT);
                                        error.setGravity(Gravity.CENTER, 0, 0);
                                        error.show();
                                    }
                                }
                            }
                            catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, Throwable e, JSONObject errorResponse) {
                            Log.e("SyncActivity","Cloud_Upload:" + getString(R.string.lan_130));
                            Toast error = Toast.makeText(getApplicationContext(), getString(R.string.lan_130), Toast.LENGTH_SHORT);
                            error.setGravity(Gravity.CENTER, 0, 0);
                            error.show();
                        }
                        @Override
                        public void onFinish() {
                            //关闭等待框
                            if (_ProgressDialog != null && _ProgressDialog.isShowing())
                                _ProgressDialog.dismiss();
                            // onFinish runs after success or failure and is where the running flag
                            // is normally released.
                            IsUploadRunning = false;
                        }
                    });
                }
                //捕获编码异常
                catch (UnsupportedEncodingException e) {
                    IsUploadRunning = false;
                }
                if (_ProgressDialog != null && _ProgressDialog.isShowing())
                    _ProgressDialog.dismiss();
                // AsyncHttpClient.post returns right away, so this dialog is the one the success
                // path and onFinish later dismiss.
                _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_131), true, false, null);
            }
        }
        catch (Exception ex){
            IsUploadRunning = false;
        }
    }

    private void Print(Report report){
        // Shows a blocking dialog, replaces any earlier printer helper and connects to the default
        // printer. A worker thread then waits for the link before printing the given report and
        // disconnecting. If Connect returns false, an alert appears at once; otherwise a later
        // alert reports the print result.
        try{
            if (_ProgressDialog != null && _ProgressDialog.isShowing())
                _ProgressDialog.dismiss();
            _ProgressDialog = ProgressDialog.show(SyncActivity.this, "", getString(R.string.lan_132), true, false, null);

            if (_Print != null) {
                if (_Print.IsConnected) {
                    _Print.Disconnect();
                }
                _Print = null;
            }
            // AppConfig.DefaultPrinter must be set here; the print button calls this method only
            // when it is.
            _Print = new PrintHelper(SyncActivity.this, AppConfig.DefaultPrinter.MacAddress);
            boolean result = _Print.Connect();
            if(!result){
                _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                        .setTitle(getString(R.string.lan_2))
                        .setMessage(getString(R.string.lan_133))
                        .setPositiveButton(getString(R.string.lan_79), null)
                        .show();
                _ProgressDialog.dismiss();
                return;
            }
            // Polls once per second. count starts at 1, and the loop gives up when the printer is
            // still not connected at count 11, about 11 seconds in; an interrupted sleep skips the
            // increment and retries.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    //检查连接状态
                    int count = 1;
                    boolean isOk = false;
                    while(true) {
                        try {
                            Thread.sleep(1000);
                            if (_Print.IsConnected) {
                                // PrintReport's return value decides which alert appears; the
                                // printer is disconnected in both outcomes.
                                isOk = _Print.PrintReport(report);
                                _Print.Disconnect();
                                break;
                            } else {
                                if (count > 10) {
                                    _Print.Disconnect();
                                    break;
                                }
                            }
                        }
                        catch (InterruptedException e) {
                            continue;
                        }
                        count++;
                    }
                    _ProgressDialog.dismiss();
                    if(isOk){
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_134))
                                        .setPositiveButton(getString(R.string.lan_79), null)
                                        .show();
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                _AlertDialog = new AlertDialog.Builder(SyncActivity.this)
                                        .setTitle(getString(R.string.lan_2))
                                        .setMessage(getString(R.string.lan_135))
                                        .setPositiveButton(getString(R.string.lan_79), null)
                                        .show();
                            }
                        });
                    }
                }
            }).start();
        }
        catch (Exception ex){
            _ProgressDialog.dismiss();
        }
    }

    //设置回调
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {
        @Override
        public void OnScanComplete() {
        }

        @Override
        public void OnEntered(BLE ble) {
            // Each advertisement is decoded into a Device, and only one whose serial number equals
            // SN moves on to Connect on the UI thread. Repeated sightings call Connect again,
            // which does nothing while _IsConnecting is set.
            final Device device = new Device();
            device.fromScanData(ble);
            if (device.SN != null && device.SN.equals(SN)) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Connect(device);
                    }
                });
            }
        }

        @Override
        public void OnUpdate(BLE ble) {
        }

        @Override
        public void OnExited(BLE ble) {
        }
    };

    /**
     * ConfigService callbacks that advance the stages after connecting: services found, token
     * write done, configuration read and record packets received.
     */
    public IConfigCallBack _IConfigCallBack = new IConfigCallBack() {
        @Override
        public void OnConnected() {
        }

        @Override
        public void OnDisConnected() {
        }

        @Override
        public void OnServicesed(List<BLEGattService> services) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // With tokens enabled, CheckToken sends the token first and OnWriteCallBack
                    // starts ReadConfig once that write completes; otherwise the configuration is
                    // read at once.
                    if (AppConfig.IsShowToken) {
                        _ConfigService.CheckToken(Token);
                    } else {
                        ReadConfig();
                    }
                }
            });
        }

        @Override
        public void OnReadCallBack(UUID uuid, byte[] data) {

        }

        @Override
        public void OnWriteCallBack(UUID uuid) {
            if(AppConfig.IsShowToken) {
                CharacteristicHandle characteristicHandle = new CharacteristicHandle();
                // Only a completed write to the Token characteristic continues to ReadConfig;
                // UUIDs are compared as lower-case strings, so letter case does not matter.
                String token = characteristicHandle.GetCharacteristicUUID(CharacteristicType.Token).toString();
                //令牌写入完成后读取配置
                if(uuid.toString().toLowerCase().equals(token.toLowerCase())) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ReadConfig();
                        }
                    });
                }
            }
        }

        @Override
        public void OnWriteConfigCallBack(boolean status) {

        }

        @Override
        public void OnReadConfigCallBack(boolean status, final HashMap<String, byte[]> data) {
            // A failed read is ignored here, which leaves the read watchdog to cancel the dialog
            // and finish the activity.
            if(status) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GetCofing turns the raw characteristic values into a Device whose
                        // settings and record count SyncData uses.
                        Device device = _ConfigService.GetCofing(data);
                        SyncData(device);
                    }
                });
            }
        }

        @Override
        public void OnReceiveCallBack(UUID uuid, byte[] data) {
            //序列号
            try{
                // Each packet ends with a two-byte sequence number and a one-byte checksum. CRC
                // recomputes the checksum over every byte before the last, and a mismatching
                // packet is logged and dropped without being counted.
                int serialNumber = Integer.parseInt(StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, data.length-3, 2)),16);
                String crc = StringConvertUtil.bytesToHexString(BinaryUtil.CloneRange(data, data.length-1, 1));
                String CRC = CRC(BinaryUtil.CloneRange(data,0,data.length-1));
                if(!CRC.equals(crc)){
                    Log.e("SyncActivity","序列号：" + serialNumber +" crc:" + crc + " 错误");
                    return;
                }
                //拆分数据：旧固件每条6字节，其余每条7字节
                if((!(HardwareModel.equals("3901")||HardwareModel.equals("3902") || HardwareModel.equals("3C01")) || Integer.parseInt(Firmware) >= 20)
                        && (!(HardwareModel.equals("3A01")|| HardwareModel.equals("3A02")) || Integer.parseInt(Firmware) >= 7)) {
                    // Models 3901, 3902 and 3C01 below firmware 20, and 3A01 and 3A02 below
                    // firmware 7, take the 6-byte branch; Firmware is parsed only for those
                    // models. Here a packet holds one 7-byte record at 10 bytes (7 + 2 sequence +
                    // 1 checksum) and a second at 17.
                    if (data.length >= 10) {
                        Buffer.add(BinaryUtil.CloneRange(data, 0, 7));//提取数据
                        _SyncIndex += 1;
                    }
                    if (data.length >= 17) {
                        Buffer.add(BinaryUtil.CloneRange(data, 7, 7));//提取数据
                        _SyncIndex += 1;
                    }
                }
                else{
                    // 6-byte records: 9 bytes hold one record plus the 3 trailer bytes and 15 hold
                    // two; for example, a 15-byte packet yields bytes 0–5 and 6–11, with 12–13 as
                    // the sequence number and 14 as the checksum.
                    if (data.length >= 9) {
                        Buffer.add(BinaryUtil.CloneRange(data, 0, 6));//提取数据
                        _SyncIndex += 1;
                    }
                    if (data.length >= 15) {
                        Buffer.add(BinaryUtil.CloneRange(data, 6, 6));//提取数据
                        _SyncIndex += 1;
                    }
                }
                // Percentage of records received, truncated; for example, 30 of 250 gives 12.
                final int syncProgress = (int) ((double) _SyncIndex / _SyncCount * 100);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
//同步进度
                        boolean isComplete = false;
                        int progress = syncProgress;
                        // Once the received count reaches the expected total, it is capped there,
                        // the transfer counts as complete, and SaveData is called.
                        if (_SyncIndex >= _SyncCount) {
                            _SyncIndex = _SyncCount;
                            progress = 100;
                            isComplete = true;
                        }
                        // The bar moves only in steps of at least two percent; for example,
                        // starting from 10, a progress of 11 is skipped and 12 moves it.
                        if (progress - _SyncProgress >= 2) {
                            _ProgressDialog.setProgress(_SyncIndex);
                            _SyncProgress = progress;
                        }
//完成处理
                        if (isComplete)
                            SaveData();
                    }
                });
            }
            catch (Exception ex){

            }
        }
    };

    /**
     * Packet checksum: adds every byte as a signed Java value (0xF0 adds -16), keeps the running
     * sum modulo 65535, and returns the last two lower-case hex digits. Example: bytes 0x10, 0x20,
     * 0x05 sum to 53, giving "35"; a sum of 6 gives "6", padded to "06".
     */
    public String CRC(byte[] data){
        int num = 0;
        for(int i = 0;i < data.length;i++){
            num = (data[i] + num) % 65535;
        }
        String hex = Integer.toHexString(num);
        // Padding to an even length keeps the two-character cut valid when the sum has a single
        // hex digit.
        if(hex.length() % 2 > 0)
            hex = "0" + hex;
        String crc = hex.substring(hex.length() - 2);
        return crc;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_sync, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            // The settings item is consumed without any action.
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // Stops any scan and releases the device connection whether the screen closes normally or
        // through a stage's finish() call.
        try{
            if(_BroadcastService != null)
                _BroadcastService.StopScan();
            if(_ConfigService != null)
                _ConfigService.Dispose();
        }
        catch (Exception ex){}
        super.onDestroy();
    }

}
