/*
 * Configures one Bluetooth temperature logger, chosen by the serial number in the launching
 * intent, through a fixed chain of stages. onCreate builds the form and, after an optional
 * password prompt, Scan starts a broadcast scan whose callback hands the matching advertisement to
 * Connect; the config-service callbacks then lead to ReadConfig, either directly or after the
 * password write, and ShowConfig fills the form from the result. WriteConfig checks the form and
 * sends a new Device, and OnWriteConfigCallBack reports the outcome. The flags _IsScanning,
 * _IsConnecting, _IsReading and _IsWriting mark the active stage, and each stage's background
 * timer checks its flag to decide whether that stage timed out. One shared _ProgressDialog is
 * replaced at each stage, and GSavaCount carries the stored-record count from ShowConfig to the
 * storage-days estimate.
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
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableRow;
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

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import tzone.btlogger.AppConfig;
import tzone.btlogger.R;

/**
 * Holds the form views and the stage state for one configuration session; every service callback
 * that touches views or starts a stage posts its work through runOnUiThread.
 */
public class ConfigActivity extends Activity {

    private ImageView btnBack;
    private EditText txtSN;
    private EditText txtDescription;
    private EditText txtLocation;
    private Spinner txtInterval;
    private Spinner txtTransmitPower;
    private EditText txtSamplingInterval;
    private EditText txtToken;

    /**
     * Both save intervals are edited in whole minutes; WriteConfig multiplies by 60 to send
     * seconds, and ShowConfig divides the device's seconds by 60 for display.
     */
    private EditText txtSaveInterval;
    private EditText txtSaveInterval2;
    private TextView labSaveIntervalTip;
    private TextView labTrip;
    private Button btnRefresh;
    /**
     * Shows the device's stored-record count; InitControl disables the field, yet WriteConfig
     * still parses it and sends the value back.
     */
    private EditText txtSavaCount;
    private Switch swIsSaveOverwrite;
    private EditText txtLT;
    private EditText txtHT;
    private Button btnSubmit;
    /**
     * Trip pair, used only for models 3901, 3902 and 3C01: rbTrip1 leads to TripStatus 1, or 2
     * together with rbClear1, and rbTrip2 leads to 0.
     */
    private RadioButton rbTrip1;
    private RadioButton rbTrip2;
    /**
     * rbClear1 raises the TripStatus that WriteConfig sends; InitControl and ShowConfig both reset
     * the pair to rbClear2.
     */
    private RadioButton rbClear1;
    private RadioButton rbClear2;
    private ArrayAdapter<String> adapter_Interval;
    private ArrayAdapter<String> adapter_TransmitPower;
    private ArrayAdapter<String> adapter_SamplingInterval;


    /**
     * InitControl hides the interval, sampling-interval and record-count rows, and hides the token
     * row when the password prompt is off; ShowConfig hides trTrip for models without trip
     * handling.
     */
    private TableRow trInterval;
    private TableRow trSamplingInterval;
    private TableRow trSavaCount;
    private TableRow trTrip;
    private TableRow trClear;
    private TableRow trToken;

    /**
     * Serial number to find, read from the launching intent; Scan finishes the activity when it is
     * null or empty, and OnEntered connects only to an advertisement whose parsed SN equals it.
     */
    private String SN="";
    /**
     * Password that InputToken replaces, OnServicesed sends through CheckToken, and ShowConfig
     * copies into txtToken.
     */
    private String Token="000000";
    /**
     * Model code of the target; Connect overwrites this default from the advertisement, and
     * ShowConfig and WriteConfig choose trip handling and temperature limits from it.
     */
    private String HardwareModel="3A01";

    private BluetoothAdapter _BluetoothAdapter;
    private BroadcastService _BroadcastService;
    private ConfigService _ConfigService;
    /**
     * _IsInit records whether BroadcastService.Init succeeded. Each of the other four flags guards
     * one stage against re-entry and is what that stage's timer checks; the next stage clears the
     * previous flag, so the earlier timer then does nothing.
     */
    private boolean _IsInit=false;
    private boolean _IsScanning=false;
    private boolean _IsConnecting=false;
    private boolean _IsReading=false;
    private boolean _IsWriting=false;

    /**
     * Parallel arrays: the spinner shows Interval_Str, and the value sent is Interval_Int at the
     * same index, in milliseconds and ascending order; GetIntervalIndex and GetInterval translate
     * between the two.
     */
    public String[] Interval_Str = { "0.1s","0.3s", "0.5s", "1s","2s", "3s", "5s", "10s"};
    public String[] Interval_Int = { "100","300", "500", "1000", "2000","3000", "5000", "10000" };

    /**
     * Transmit-power labels and values in dBm, matched by index and in descending order, which
     * GetTransmitPowerIndex relies on when it picks the first value not above the device setting.
     */
    public String[] TransmitPower_Str = { "4dBm","0dBm", "-4dBm", "-8dBm","-12dBm", "-16dBm", "-20dBm", "-30dBm"};
    public String[] TransmitPower_Int = { "4","0", "-4", "-8", "-12","-16", "-20","-30" };

    /**
     * Sampling-interval labels and values in seconds, ascending, used by GetSamplingIntervalIndex
     * and GetSamplingInterval; the form itself edits the sampling interval as plain text.
     */
    public String[] SamplingInterval_Str = { "1min","30min","1h", "3h", "5h","1day"};
    public String[] SamplingInterval_Int = { "60","1800","3600", "10800", "18000","86400" };

    /**
     * The one progress dialog on screen. Each stage dismisses it before showing its own, and
     * dismiss, unlike cancel, does not fire the old dialog's cancel listener, so handing over from
     * one stage to the next does not finish the activity.
     */
    private ProgressDialog _ProgressDialog;
    private Dialog _AlertDialog;

    //0.按蓝牙广播
    //1.扫描
    //2.连接蓝牙
    //3.读取配置
    //4.修改配置
    //5.完成;连接断开反馈
    //6.超时反馈
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //去掉标题栏
        super.onCreate(savedInstanceState);
        // The title feature must be requested before setContentView, or Android refuses the
        // request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_config);

        btnBack = (ImageView) findViewById(R.id.btnBack);
        txtSN = (EditText) findViewById(R.id.txtSN);
        txtDescription = (EditText) findViewById(R.id.txtDescription);
        txtLocation = (EditText) findViewById(R.id.txtLocation);
        txtToken = (EditText) findViewById(R.id.txtToken);
        txtInterval = (Spinner) findViewById(R.id.txtInterval);
        txtTransmitPower = (Spinner) findViewById(R.id.txtTransmitPower);
        txtSamplingInterval = (EditText)findViewById(R.id.txtSamplingInterval);
        txtSaveInterval =(EditText) findViewById(R.id.txtSaveInterval);
        txtSaveInterval2 = (EditText) findViewById(R.id.txtSaveInterval2);
        labSaveIntervalTip = (TextView) findViewById(R.id.labSaveIntervalTip);
        btnRefresh = (Button) findViewById(R.id.btnRefresh);
        txtSavaCount = (EditText) findViewById(R.id.txtSavaCount);
        swIsSaveOverwrite = (Switch) findViewById(R.id.swIsSaveOverwrite);
        txtLT = (EditText) findViewById(R.id.txtLT);
        txtHT = (EditText) findViewById(R.id.txtHT);

        trTrip = (TableRow) findViewById(R.id.trTrip);
        labTrip = (TextView) findViewById(R.id.labTrip);
        rbTrip1 = (RadioButton) findViewById(R.id.rbTrip1);
        rbTrip2 = (RadioButton) findViewById(R.id.rbTrip2);
        trClear = (TableRow) findViewById(R.id.trClear);
        rbClear1 = (RadioButton) findViewById(R.id.rbClear1);
        rbClear2 = (RadioButton) findViewById(R.id.rbClear2);

        btnSubmit=(Button)findViewById(R.id.btnSubmit);

        trInterval=(TableRow)findViewById(R.id.trInterval);
        trSamplingInterval=(TableRow)findViewById(R.id.trSamplingInterval);
        trSavaCount=(TableRow)findViewById(R.id.trSavaCount);
        trToken=(TableRow)findViewById(R.id.trToken);

        // If the extras bundle is missing, the exception shows lan_96 and finishes, but onCreate
        // still runs on with SN left as ""; a bundle without "SN" gives null instead. Scan rejects
        // both cases.
        try {
            SN=getIntent().getExtras().getString("SN");
        }catch (Exception ex){
            Toast.makeText(this,getString(R.string.lan_96),Toast.LENGTH_SHORT).show();
            finish();
        }

        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WriteConfig();
            }
        });
        // Recomputes the storage-days estimate whenever the save-interval field gains or loses
        // focus, using the same formula as the refresh button and ShowConfig.
        txtSaveInterval.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                // Any exception, such as non-numeric text, is swallowed by the empty catch, and
                // the label keeps its previous text.
                try{
                    // Capacity of 15000 records, minus the GSavaCount already stored, divided by
                    // records per day. For 5 minutes: 300 s gives 86400/300 = 288 records a day,
                    // and with 600 stored, (15000-600)/288 = 50 days.
                    int intSaveCount=15000;
                    int intSaveInterval=Integer.parseInt(txtSaveInterval.getText().toString())*60;
                    int TotalDays=0;
                    // A zero interval would divide by zero, so this branch divides the remaining
                    // count by 86400 instead.
                    if (intSaveInterval>0){
                        TotalDays=(intSaveCount- GSavaCount)/(86400/intSaveInterval);
                    }else{
                        TotalDays=(intSaveCount- GSavaCount)/86400;
                    }
                    // Integer division can yield 0, which is shown as less than one day.
                    if (TotalDays>0)
                    {
                        labSaveIntervalTip.setText(TotalDays+" day");
                    } else{
                        labSaveIntervalTip.setText(" < 1 day");
                    }
                }catch (Exception ex){

                }
            }
        });
        // Same estimate as the focus listener, on demand, so the label updates without moving
        // focus.
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try{
                    int intSaveCount=15000;
                    int intSaveInterval=Integer.parseInt(txtSaveInterval.getText().toString())*60;
                    int TotalDays=0;
                    if (intSaveInterval>0){
                        TotalDays=(intSaveCount- GSavaCount)/(86400/intSaveInterval);
                    }else{
                        TotalDays=(intSaveCount- GSavaCount)/86400;
                    }
                    if (TotalDays>0)
                    {
                        labSaveIntervalTip.setText(TotalDays+" day");
                    } else{
                        labSaveIntervalTip.setText(" < 1 day");
                    }
                }catch (Exception ex){

                }
            }
        });


        // InitControl runs before the first stage, so submit is already disabled when scanning
        // begins and only OnConnected enables it.
        InitControl();

        // With the password prompt on, scanning waits for the dialog's OK; otherwise it starts at
        // once.
        if(AppConfig.IsShowToken==true) {
            InputToken();
        }else{
            Scan();
        }
    }
    /**
     * Sets form defaults before any device data arrives: spinners get their adapters, SN and
     * record count become read-only, some rows are hidden, and the trip and clear pairs start on
     * their second button. Any exception finishes the activity.
     */
    protected void InitControl(){
        try{
            txtToken.setText("000000");

            adapter_Interval=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,Interval_Str);
            adapter_Interval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            txtInterval.setAdapter(adapter_Interval);

            adapter_TransmitPower=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,TransmitPower_Str);
            adapter_TransmitPower.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            txtTransmitPower.setAdapter(adapter_TransmitPower);

            adapter_SamplingInterval=new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,SamplingInterval_Str);
            adapter_SamplingInterval.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            txtSamplingInterval.setText("60");

            // The overwrite switch starts disabled; ShowConfig enables it only when the device
            // reports overwrite on.
            swIsSaveOverwrite.setEnabled(false);
            txtSavaCount.setEnabled(false);

            rbTrip1.setChecked(false);
            rbTrip2.setChecked(true);

            rbClear1.setChecked(false);
            rbClear2.setChecked(true);

            txtSN.setEnabled(false);

            trInterval.setVisibility(View.GONE);
            trSamplingInterval.setVisibility(View.GONE);
            trSavaCount.setVisibility(View.GONE);
            if(AppConfig.IsShowToken==false){
                trToken.setVisibility(View.GONE);
            }
            // Submit stays disabled until OnConnected, so a click cannot reach WriteConfig before
            // a config service exists.
            btnSubmit.setEnabled(false);
        }catch (Exception ex){
            finish();
        }
    }

    /**
     * Asks for the password in a dialog prefilled with Token. OK stores the text and posts Scan to
     * the UI thread, and cancelling the dialog finishes the activity. The text is not checked
     * here; WriteConfig later checks the token field for six digits.
     */
    public void InputToken(){
        final EditText txtToken2 = new EditText(this);
        txtToken2.setText(""+Token);
        new AlertDialog.Builder(this).setTitle(getString(R.string.lan_97))
                .setView(txtToken2)
                .setPositiveButton(getString(R.string.lan_79), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        try {
                            Token = txtToken2.getText().toString();
                        }catch (Exception ex){
                            _AlertDialog=new AlertDialog.Builder(ConfigActivity.this).setTitle(getString(R.string.lan_2))
                                    .setMessage(getString(R.string.lan_98))
                                    .setPositiveButton(getString(R.string.lan_79),null)
                                    .show();
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Scan();
                            }
                        });
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                finish();
            }
        }).show();
    }

    /**
     * Starts the broadcast scan with _LocalBluetoothCallBack, shows a cancelable progress dialog
     * and arms a 15 s timer. A failed Init only shows a toast and leaves the activity open; an
     * exception finishes it.
     */
    protected void Scan(){
        try {
            // A null SN (intent without the key) or an empty one (no extras) ends the activity
            // before any Bluetooth work.
            if(SN==null||SN.equals("")){
                finish();
                return;
            }
            if(_BroadcastService==null){
                _BroadcastService=new BroadcastService();
            }
            final BluetoothManager bluetoothManager= (BluetoothManager)
                    getSystemService(Context.BLUETOOTH_SERVICE);
            _BluetoothAdapter=bluetoothManager.getAdapter();
            if(_BroadcastService.Init(_BluetoothAdapter,_LocalBluetoothCallBack)){
                _IsInit=true;
                // _IsScanning stops a second call from starting another scan and another timer.
                if(_IsScanning==false) {
                    _IsScanning=true;
                    _BroadcastService.StartScan();
                    if(_ProgressDialog != null && _ProgressDialog.isShowing())
                    {
                        _ProgressDialog.dismiss();
                    }
                    // Cancelling this dialog, by the user or by the timer below, shows lan_100 and
                    // finishes the activity.
                    _ProgressDialog = ProgressDialog.show(ConfigActivity.this, "", getString(R.string.lan_99), true, true, new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            Toast.makeText(ConfigActivity.this,getString(R.string.lan_100),Toast.LENGTH_SHORT).show();
                            finish();
                        }
                    });
                    // After 15 s, if Connect has not cleared _IsScanning, the scan stops and
                    // cancel runs the dialog's listener, so no matching advertisement within 15 s
                    // ends the activity.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Thread.sleep(15000);
                                if (_IsScanning == true) {
                                    _BroadcastService.StopScan();
                                    _ProgressDialog.cancel();
                                    _IsScanning = false;
                                }
                            }catch (Exception ex){}
                        }
                    }).start();
                }
            }else{
                // No dialog or timer is started on this path, so the form stays up with submit
                // disabled.
                _IsInit=false;
                Toast.makeText(this,getString(R.string.lan_7),Toast.LENGTH_SHORT).show();
            }
        }catch (Exception ex){
            _IsInit=false;
            _IsScanning=false;
            Toast.makeText(this,getString(R.string.lan_100)+" ex:"+ex.toString(),Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Runs on the UI thread for a matching advertisement: it stops scanning, records the model,
     * replaces any earlier ConfigService with one for the device's MAC address and
     * _IConfigCallBack, and arms a 30 s connect timeout.
     */
    protected void Connect(Device device){
        try {
            // Later advertisements from the same device arrive while _IsConnecting is still true
            // and are ignored.
            if (_IsConnecting == false) {
                _BroadcastService.StopScan();
                // Clearing _IsScanning disarms the 15 s scan timer.
                _IsScanning = false;
                HardwareModel=device.HardwareModel;
                _IsConnecting=true;

                if(_ConfigService!=null){
                    _ConfigService.Dispose();
                }

                _ConfigService = new ConfigService(_BluetoothAdapter, this, device.MacAddress, _IConfigCallBack);
                if(_ProgressDialog != null && _ProgressDialog.isShowing())
                {
                    _ProgressDialog.dismiss();
                }
                _ProgressDialog = ProgressDialog.show(ConfigActivity.this, "", getString(R.string.lan_101), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(ConfigActivity.this,getString(R.string.lan_102),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                // If ReadConfig has not cleared _IsConnecting within 30 s, cancelling the dialog
                // fires its listener, which shows lan_102 and finishes. This also covers a token
                // write that never reports back.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(30000);
                            if (_IsConnecting == true) {
                                _ProgressDialog.cancel();
                                _IsConnecting = false;
                            }
                        }catch (Exception ex){}
                    }
                }).start();

            }
        }catch (Exception ex){
            _IsConnecting=false;
            Toast.makeText(this,getString(R.string.lan_102)+" ex:"+ex.toString(),Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Reached from OnServicesed, or from OnWriteCallBack after the token write. It asks the
     * service for the configuration and arms a 30 s timer; OnReadConfigCallBack delivers the
     * result.
     */
    protected void ReadConfig(){
        try {
            if (_IsReading == false) {
                // Clearing _IsConnecting disarms the connect timer.
                _IsConnecting = false;
                _IsReading=true;
                _ConfigService.ReadConfig();

                if(_ProgressDialog != null && _ProgressDialog.isShowing())
                {
                    _ProgressDialog.dismiss();
                }
                _ProgressDialog = ProgressDialog.show(ConfigActivity.this, "", getString(R.string.lan_103), true, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Toast.makeText(ConfigActivity.this,getString(R.string.lan_104),Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
                // ShowConfig clears _IsReading; if that has not happened within 30 s, the cancel
                // listener shows lan_104 and finishes.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(30000);
                            if (_IsReading == true) {
                                _ProgressDialog.cancel();
                                _IsReading = false;
                            }
                        }catch (Exception ex){}
                    }
                }).start();
            }
        }catch (Exception ex){
            _IsReading=false;
            Toast.makeText(this,getString(R.string.lan_104)+" ex:"+ex.toString(),Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Fills the form from the device read back, ending the read stage; a null device only closes
     * the dialog.
     */
    protected void ShowConfig(Device device){
        try {
            _IsReading=false;
            if(_ProgressDialog != null && _ProgressDialog.isShowing())
            {
                _ProgressDialog.dismiss();
            }
            // Location and description are copied as given; SN is copied only when present,
            // otherwise the field keeps its text.
            if (device != null) {
                if (device.SN != null) {
                    txtSN.setText("" + device.SN);
                }
                txtLocation.setText(device.Location);
                txtDescription.setText(device.Description);
                // The spinners select the nearest listed option through GetIntervalIndex and
                // GetTransmitPowerIndex, so a device value need not match a list entry exactly.
                txtInterval.setSelection(GetIntervalIndex(device.Interval));
                txtTransmitPower.setSelection(GetTransmitPowerIndex(device.TransmitPower));
                txtSamplingInterval.setText(""+device.SamplingInterval);
                txtToken.setText(Token);
                // Intervals arrive in seconds and are shown in whole minutes, truncated: 90 s
                // shows as 1.
                txtSaveInterval.setText(""+(device.SaveInterval/60));
                txtSaveInterval2.setText("" + (device.SaveInterval2/60));
                // The switch can be changed only when the device reports overwrite on; when it
                // reports off, the switch stays disabled and unchecked.
                if (device.IsSaveOverwrite==true){
                    swIsSaveOverwrite.setEnabled(true);
                }else {
                    swIsSaveOverwrite.setEnabled(false);
                }
                swIsSaveOverwrite.setChecked(device.IsSaveOverwrite);
                txtSavaCount.setText(""+device.SavaCount);
                txtLT.setText(""+device.LT);
                txtHT.setText(""+device.HT);

                // Only models 3901, 3902 and 3C01 show the trip row: TripStatus 0 selects rbTrip2,
                // and any other value selects rbTrip1.
                if(HardwareModel.equals("3901")||HardwareModel.equals("3902")||HardwareModel.equals("3C01")) {
                    if (device.TripStatus == 0) {
                        rbTrip1.setChecked(false);
                        rbTrip2.setChecked(true);
                    } else {
                        rbTrip1.setChecked(true);
                        rbTrip2.setChecked(false);
                    }
                }else{
                    trTrip.setVisibility(View.GONE);
                }

                // The clear choice is reset on every read, so rbClear1 must be picked again before
                // a write for it to affect TripStatus.
                rbClear1.setChecked(false);
                rbClear2.setChecked(true);

                // Stores the record count in GSavaCount for the two listeners and computes the
                // estimate from the device's seconds directly. For 600 s: 86400/600 = 144 a day,
                // and with 600 stored, 14400/144 = 100 days.
                int iCount=15000-device.SavaCount;
                GSavaCount=device.SavaCount;
                int TotalDays=0;
                if(device.SaveInterval>0){
                    TotalDays=iCount/(86400/device.SaveInterval);
                }else{
                    TotalDays=iCount/86400;
                }
                if(TotalDays>0) {
                    labSaveIntervalTip.setText(TotalDays + " day");
                }else{
                    labSaveIntervalTip.setText(" < 1 day");
                }
            }
        }catch (Exception ex){
            Toast.makeText(this,getString(R.string.lan_105)+" ex:"+ex.toString(),Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    /**
     * Builds a new Device from the form and checks it in this order: SN, location and description
     * byte lengths, token, sampling interval, save intervals, record count, then temperature
     * limits. The first failure shows an alert and returns without sending. If all pass, it sends
     * the device, disables submit and arms a 50 s timeout.
     */
    protected void WriteConfig(){
        try {
            // A lost link only disables submit; OnConnected is what enables it again.
            if (_ConfigService.IsConnected == false) {
                Toast.makeText(this,"DisConnect",Toast.LENGTH_SHORT).show();
                btnSubmit.setEnabled(false);
            } else {
                // _IsWriting blocks a second write while one is pending.
                if (_IsWriting == false) {
                    Device newDevice=new Device();
                    newDevice.HardwareModel=HardwareModel;
                    newDevice.SN=txtSN.getText().toString();
                    newDevice.Location=txtLocation.getText().toString();
                    newDevice.Description =txtDescription.getText().toString();
                    // An empty SN passes; a non-empty one must be exactly 8 characters.
                    if (newDevice.SN!=null&&!newDevice.SN.isEmpty()&&newDevice.SN.length()!=8){
                        _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                .setMessage(getString(R.string.lan_96))
                                .setPositiveButton(getString(R.string.lan_79),null)
                                .show();
                    }else {
                        //检查位置和描述信息
                        if (newDevice.Location.getBytes("UTF-8").length<=40 && newDevice.Description.getBytes("UTF-8").length<=56){
                            // MeasuredPower keeps this value in the sent Device; Interval and
                            // TransmitPower are overwritten from the spinners once the token check
                            // passes.
                            newDevice.MeasuredPower=-1000;//校准功率
                            newDevice.Interval=-1;//广播间隔
                            newDevice.TransmitPower=-1000;//发射功率
                            newDevice.Token=Token;
                            newDevice.Token = txtToken.getText().toString();
                            // The token sent comes from txtToken. A non-empty value must be
                            // exactly six digits, so "12345a" and "1234567" fail, while an empty
                            // field passes.
                            if (newDevice.Token!=null&&!newDevice.Token.isEmpty()&&(newDevice.Token.length()!=6||!Pattern.matches("\\d+",newDevice.Token))){
                                _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                        .setMessage("Password is error. Length of 6 characters [0-9]")
                                        .setPositiveButton(getString(R.string.lan_79),null)
                                        .show();
                            }else {
                                // A spinner with no selection reports -1, and the Get helpers then
                                // fall back to 500 ms and -20 dBm.
                                newDevice.Interval = GetInterval(txtInterval.getSelectedItemPosition());
                                newDevice.TransmitPower = GetTransmitPower(txtTransmitPower.getSelectedItemPosition());
                                try {
                                    newDevice.SamplingInterval = Integer.parseInt(txtSamplingInterval.getText().toString());
                                } catch (Exception ex) {
                                    _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                            .setMessage(getString(R.string.lan_106))
                                            .setPositiveButton(getString(R.string.lan_79), null)
                                            .show();
                                    return;
                                }

                                try {
                                    // Minutes become seconds and must lie in [10,3600]; with whole
                                    // minutes that means 1 to 60. For example, 5 gives 300 s,
                                    // while 0 or 61 is rejected.
                                    newDevice.SaveInterval = Integer.parseInt(txtSaveInterval.getText().toString()) * 60;
                                    newDevice.SaveInterval2 = Integer.parseInt(txtSaveInterval2.getText().toString()) * 60;
                                    if (newDevice.SaveInterval < 10 || newDevice.SaveInterval > 3600 ||
                                            newDevice.SaveInterval2 < 10 || newDevice.SaveInterval2 > 3600 ){
                                        _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                                .setMessage(getString(R.string.lan_107)+" [1,60] min")
                                                .setPositiveButton(getString(R.string.lan_79),null)
                                                .show();
                                        return;
                                    }
                                }catch (Exception ex){
                                    _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                            .setMessage(getString(R.string.lan_107))
                                            .setPositiveButton(getString(R.string.lan_79),null)
                                            .show();
                                    return;
                                }
                                if (swIsSaveOverwrite.isChecked() == true) {
                                    newDevice.IsSaveOverwrite = true;
                                } else {
                                    newDevice.IsSaveOverwrite = false;
                                }
                                try {
                                    // The field is disabled, so this normally sends back the count
                                    // that ShowConfig displayed.
                                    newDevice.SavaCount = Integer.parseInt(txtSavaCount.getText().toString());
                                } catch (Exception ex) {
                                    _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                            .setMessage(getString(R.string.lan_108))
                                            .setPositiveButton(getString(R.string.lan_79), null)
                                            .show();
                                    return;
                                }

                                try {
                                    newDevice.LT = Double.parseDouble(txtLT.getText().toString());
                                    newDevice.HT = Double.parseDouble(txtHT.getText().toString());
                                    // Limits depend on the model: 3A04 allows [-40,80], 3A01 and
                                    // 3A02 allow [-25,60], and any other model allows [-25,100].
                                    // Both LT and HT must fit.
                                    if (HardwareModel.equals("3A04")) {
                                        if (newDevice.LT < -40 || newDevice.LT > 80 || newDevice.HT < -40 || newDevice.HT > 80) {
                                            _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                                    .setMessage(getString(R.string.lan_109) + " [-40,80]")
                                                    .setPositiveButton(getString(R.string.lan_79), null)
                                                    .show();
                                            return;
                                        }
                                    } else if (HardwareModel.equals("3A01") || HardwareModel.equals("3A02")) {
                                        if (newDevice.LT < -25 || newDevice.LT > 60 || newDevice.HT < -25 || newDevice.HT > 60) {
                                            _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                                    .setMessage(getString(R.string.lan_109) + " [-25,60]")
                                                    .setPositiveButton(getString(R.string.lan_79), null)
                                                    .show();
                                            return;
                                        }
                                    } else {
                                        if (newDevice.LT < -25 || newDevice.LT > 100 || newDevice.HT < -25 || newDevice.HT > 100) {
                                            _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                                    .setMessage(getString(R.string.lan_109) + " [-25,100]")
                                                    .setPositiveButton(getString(R.string.lan_79), null)
                                                    .show();
                                            return;
                                        }
                                    }
                                    // LT equal to HT is accepted; only LT above HT is rejected.
                                    if (newDevice.LT > newDevice.HT) {
                                        _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                                .setMessage(getString(R.string.lan_109))
                                                .setPositiveButton(getString(R.string.lan_79), null)
                                                .show();
                                        return;
                                    }
                                }catch (Exception ex){
                                    _AlertDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                            .setMessage(getString(R.string.lan_109))
                                            .setPositiveButton(getString(R.string.lan_79), null)
                                            .show();
                                    return;
                                }

                                // Trip-capable models send 0 with rbTrip2, 1 with rbTrip1, and 2
                                // with rbTrip1 plus rbClear1; other models send 1 with rbClear1
                                // and 0 otherwise.
                                if(HardwareModel.equals("3901")||HardwareModel.equals("3902")||HardwareModel.equals("3C01")) {
                                    if (rbTrip1.isChecked()) {
                                        newDevice.TripStatus = 1;
                                        if (rbClear1.isChecked()) {
                                            newDevice.TripStatus = 2;
                                        }
                                    } else {
                                        newDevice.TripStatus = 0;
                                    }
                                }else{
                                    if (rbClear1.isChecked()) {
                                        newDevice.TripStatus = 1;
                                    } else {
                                        newDevice.TripStatus = 0;
                                    }
                                }

                                // The pending flag is set and submit disabled before the service
                                // call, so a result delivered during the call still finds the
                                // write pending.
                                _IsWriting=true;
                                btnSubmit.setEnabled(false);
                                _ConfigService.WriteConfig(newDevice);

                                if(_ProgressDialog != null && _ProgressDialog.isShowing())
                                {
                                    _ProgressDialog.dismiss();
                                }
                                // This dialog cannot be cancelled and has no listener, so a write
                                // timeout re-enables submit instead of finishing the activity.
                                _ProgressDialog =ProgressDialog.show(ConfigActivity.this, "", getString(R.string.lan_110), true, false, null);
                                final ProgressDialog writeDialog = _ProgressDialog;
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Write timeout. If no callback has cleared _IsWriting
                                            // after 50 s, the dialog is closed and submit is
                                            // re-enabled, on the UI thread. A late callback is then
                                            // ignored because _IsWriting is false, and a timer
                                            // whose write was followed by another leaves it alone.
                                            Thread.sleep(50000);
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (_IsWriting == true && _ProgressDialog == writeDialog) {
                                                        _ProgressDialog.dismiss();
                                                        btnSubmit.setEnabled(true);
                                                        _IsWriting = false;
                                                    }
                                                }
                                            });
                                        }catch (Exception ex){}
                                    }
                                }).start();
                            }
                        }else{
                            // Reached when Location exceeds 40 UTF-8 bytes or Description exceeds
                            // 56. The limit counts bytes, so 14 characters of 3 bytes each (42
                            // bytes) already fail for Location.
                            _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                                    .setMessage("Location or Description Length of no more than 40 or 56 bytes")
                                    .setPositiveButton(getString(R.string.lan_79),null)
                                    .show();
                        }
                    }
                }
            }
        }catch (Exception ex){
            // Any other exception, including the checked encoding exception from getBytes, ends in
            // a generic alert and leaves submit enabled with no write pending.
            Log.e("ConfigActivity","WriteConfig:"+ex.toString());
            _AlertDialog=new AlertDialog.Builder(this).setTitle(getString(R.string.lan_2))
                    .setMessage(getString(R.string.lan_111))
                    .setPositiveButton(getString(R.string.lan_79),null)
                    .show();
            btnSubmit.setEnabled(true);
            _IsWriting=false;
        }
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_config, menu);
        return true;
    }

    /**
     * The settings item is consumed with no action; all other items go to the default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here. The action bar will
        // automatically handle clicks on the Home/Up button, so long
        // as you specify a parent activity in AndroidManifest.xml.
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
    /**
     * Stops the scan and disposes the config service when the activity is destroyed, which every
     * finish path above leads to. Exceptions are swallowed so that super.onDestroy always runs.
     */
    @Override
    protected void onDestroy() {
        try {
            if(_BroadcastService!=null){
                _BroadcastService.StopScan();
            }
            if (_ConfigService!=null){
                _ConfigService.Dispose();
            }
        }catch (Exception ex){}
        super.onDestroy();
    }

    /**
     * Receives scan results from BroadcastService; only OnEntered acts on them.
     */
    public ILocalBluetoothCallBack _LocalBluetoothCallBack = new ILocalBluetoothCallBack() {

        @Override
        public void OnEntered(final BLE ble) {
                // Each new advertisement is parsed into a Device. Only one whose SN equals the
                // requested SN is passed to Connect on the UI thread, and Connect ignores repeats
                // while connecting.
                Device device = new Device();
                device.fromScanData(ble);
                if (device.SN != null) {
                    if (device.SN.equals(SN) == true) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Connect(device);
                            }
                        });
                    }
                }
        }

        @Override
        public void OnUpdate(BLE ble) {

        }

        @Override
        public void OnExited(BLE ble) {

        }

        @Override
        public void OnScanComplete() {
        }
    };
    /**
     * Drives the stages after connection: OnConnected enables submit, OnServicesed starts the
     * token check or the read, OnWriteCallBack for the token characteristic starts the read,
     * OnReadConfigCallBack shows the configuration, and OnWriteConfigCallBack ends a write.
     */
    public IConfigCallBack _IConfigCallBack=new IConfigCallBack() {
        @Override
        public void OnReadConfigCallBack(boolean IsSuccess, HashMap<String, byte[]> uuids) {
            // A failed read is ignored here; the 30 s read timer then finishes the activity.
            if(IsSuccess==true){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // GetCofing builds the Device from the map of raw values that the read
                        // returned.
                        Device device= _ConfigService.GetCofing(uuids);
                        ShowConfig(device);
                    }
                });
            }
        }

        @Override
        public void OnWriteConfigCallBack(boolean IsSuccess) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The result is applied only while the write started by WriteConfig is still
                    // pending.
                    if(_IsWriting==true){
                        if(_ProgressDialog!= null && _ProgressDialog.isShowing())
                        {
                            _ProgressDialog.dismiss();
                        }
                        _IsWriting=false;
                        // Success leaves submit disabled, relabels it "Saved" and disposes the
                        // service; failure re-enables submit with its normal label only while the
                        // link is still up.
                        if(IsSuccess==true){
                            _AlertDialog=new AlertDialog.Builder(ConfigActivity.this).setTitle(getString(R.string.lan_2))
                                    .setMessage(getString(R.string.lan_112))
                                    .setPositiveButton(getString(R.string.lan_79),null)
                                    .show();
                            btnSubmit.setEnabled(false);
                            btnSubmit.setText("Saved");
                            _ConfigService.Dispose();
                        }else{
                            _AlertDialog=new AlertDialog.Builder(ConfigActivity.this).setTitle(getString(R.string.lan_2))
                                    .setMessage(getString(R.string.lan_113))
                                    .setPositiveButton(getString(R.string.lan_79),null)
                                    .show();
                            if(_ConfigService.IsConnected==true){
                                btnSubmit.setEnabled(true);
                                btnSubmit.setText(R.string.lan_38);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public void OnConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Submit becomes usable as soon as the link is up, even before the
                    // configuration has been read into the form.
                    btnSubmit.setEnabled(true);
                }
            });
        }

        @Override
        public void OnDisConnected() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // A dropped link disables submit. WriteConfig also checks IsConnected in case
                    // a click arrives first.
                    btnSubmit.setEnabled(false);
                }
            });
        }

        // After service discovery with the password prompt on, the entered Token is sent first and
        // the read waits for its write callback; with the prompt off, the read starts at once.
        @Override
        public void OnServicesed(List<BLEGattService> gattServices) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(AppConfig.IsShowToken==true) {
                        _ConfigService.CheckToken(Token);
                    }else{
                        ReadConfig();
                    }
                }
            });
        }

        @Override
        public void OnReadCallBack(UUID uuid, byte[] value) {

        }

        @Override
        public void OnWriteCallBack(UUID uuid) {
            // Compares the written characteristic with the token UUID, ignoring case; other
            // writes, and all writes when the prompt is off, do nothing here.
            if(AppConfig.IsShowToken==true&& uuid.toString().toLowerCase().equals(new CharacteristicHandle().GetCharacteristicUUID(CharacteristicType.Token).toString().toLowerCase())){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ReadConfig();
                    }
                });
            }
        }

        @Override
        public void OnReceiveCallBack(UUID uuid, byte[] value) {

        }
    };
    /**
     * Returns the first index whose value is not above the setting; because the list is
     * descending, this is the strongest listed power that does not exceed it. -10 gives index 4
     * (-12dBm), and anything below -30 matches nothing and returns 0.
     */
    public int GetTransmitPowerIndex(int TransmitPowerConfig){
        int iValue=0;
        try{
            for (int i=0;i<TransmitPower_Int.length;i++){
                if(TransmitPowerConfig>=Integer.parseInt(TransmitPower_Int[i])){
                    return i;
                }
            }
        }catch (Exception ex){
            Log.e("GetTransmitPowerIndex",ex.toString());
        }
        return iValue;
    }
    /**
     * Maps a spinner index back to dBm; an out-of-range index is caught and yields -20.
     */
    public int GetTransmitPower(int index){
        int iValue=-20;
        try{
            iValue=Integer.parseInt(TransmitPower_Int[index]);
        }catch (Exception ex){
            Log.e("GetTransmitPower",ex.toString());
        }
        return iValue;
    }
    /**
     * Returns the first index whose milliseconds are at least the setting, rounding up to a listed
     * interval: 800 gives index 3 (1000). A value above 10000 matches nothing and gives 0.
     */
    public int GetIntervalIndex(int IntervalConfig){
        int iIndex=0;
        try{
            for (int i=0;i<Interval_Int.length;i++){
                if(IntervalConfig<=Integer.parseInt(Interval_Int[i])){
                    iIndex=i;
                    break;
                }
            }
        }catch (Exception ex){
            Log.e("IntervalConfig","GetIntervalIndex"+ex.toString());
        }
        return iIndex;
    }
    /**
     * An out-of-range index, such as -1, is caught and yields 500.
     */
    public int GetInterval(int index){
        int iValue=500;
        try{
            iValue=Integer.parseInt(Interval_Int[index]);
        }catch (Exception ex){
            Log.e("IntervalConfig","GetInterval"+ex.toString());
        }
        return iValue;
    }

    /**
     * Rounds up the same way on seconds, so 2000 gives index 2 (1h). A value above 86400 returns
     * the last index (1day), not 0.
     */
    public int GetSamplingIntervalIndex(int SamplingIntervalConfig){
        int iIndex=SamplingInterval_Int.length-1;
        try{
            for (int i=0;i<SamplingInterval_Int.length;i++){
                if(SamplingIntervalConfig<=Integer.parseInt(SamplingInterval_Int[i])){
                    iIndex=i;
                    break;
                }
            }
        }catch (Exception ex){
            Log.e("SamplingInterval","GetSamplingIntervalIndex"+ex.toString());
        }
        return iIndex;
    }
    /**
     * The default is the first entry, 60 seconds, which is kept when the index is out of range.
     */
    public int GetSamplingInterval(int index){
        int iValue=Integer.parseInt(SamplingInterval_Int[0]);
        try{
            iValue=Integer.parseInt(SamplingInterval_Int[index]);
        }catch (Exception ex){
            Log.e("SamplingInterval","GetSamplingInterval"+ex.toString());
        }
        return iValue;
    }

    /**
     * Parses str and returns -1 for null or non-numeric text.
     */
    private int GetStringToInt(String str){
        int iValue=-1;
        try{
            iValue=Integer.parseInt(str);
        }catch (Exception ex){}
        return iValue;
    }

    /**
     * Records already stored on the device, set by ShowConfig; it stays 0 until a read completes,
     * so an earlier estimate assumes nothing is stored.
     */
    int GSavaCount=0;

}
