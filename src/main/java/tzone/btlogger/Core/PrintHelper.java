/*
 * Drives one Bluetooth printer through PrinterInstance and formats logger reports as plain text
 * for it. The constructor resolves the device by address and fills PairedDevices once from the
 * bonded devices. Connect opens a PrinterInstance only for a bonded device. Within this class only
 * _Handler, which is handed to that instance, changes IsConnected. Print and PrintReport send
 * nothing until that flag is true, so the order of calls is: construct, Connect, wait for the
 * handler to mark the connection, print, then Disconnect.
 */
package tzone.btlogger.Core;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.android.print.sdk.PrinterInstance;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import tzone.btlogger.AppConfig;
import tzone.btlogger.Model.Printer;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Model.ReportData;

public class PrintHelper {

    private static final String TAG = "PrintHelper";
    private Context _Context = null;
    private String _DeviceAddress = null;
    private BluetoothAdapter _BluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    private BluetoothDevice _Device = null;
    private PrinterInstance _Printer;

    public boolean IsConnected = false;
    public List<Printer> PairedDevices = new ArrayList<Printer>();

    public PrintHelper(Context context,String deviceAddress) {
        _Context = context;
        _DeviceAddress = deviceAddress;
        // getRemoteDevice throws IllegalArgumentException for an address that is not an
        // upper-case, colon-separated MAC, so a malformed address fails the constructor.
        _Device = this._BluetoothAdapter.getRemoteDevice(_DeviceAddress);
        GetPairedDevice();
    }

    private void GetPairedDevice(){
        Set<BluetoothDevice> pairedDevices = this._BluetoothAdapter.getBondedDevices();
        if (pairedDevices.size() > 0) {
            // Loop through paired devices
            for (BluetoothDevice device : pairedDevices) {
                Printer printer = new Printer();
                printer.Name = device.getName();
                // Addresses are stored upper-cased. The list is filled only here and does not pick
                // up devices paired later.
                printer.MacAddress = device.getAddress().toUpperCase();
                printer.IsPair = true;
                PairedDevices.add(printer);
            }
        }
    }

    public boolean  Connect() {
        // The result is true when already connected, and also when the device is not bonded and
        // nothing is opened. Only an exception from creating or opening the instance returns
        // false, so true does not mean connected.
        boolean Result = true;
        if (!IsConnected){
            try {
                if(_Device.getBondState() == BluetoothDevice.BOND_BONDED){
                    _Printer = new PrinterInstance(_Context, _Device, _Handler);
                    _Printer.openConnection();
                }
            } catch (Exception ex) {
                Result = false;
            }
        }
        return Result;
    }

    public void  Disconnect() {
        try {
            // IsConnected is not cleared here; it changes only when the handler receives a close
            // or failure message.
            if(_Printer != null){
                _Printer.closeConnection();
                _Printer = null;
            }
        } catch (Exception ex) {
        }
    }

    public boolean Print(String sendData)
    {
        boolean Success = true;

        if (IsConnected) {
            try {
                // PrintReport uses the same init, printText, setPrinter(1, 2) sequence. False
                // means either the flag was not set or the printer threw.
                _Printer.init();
                _Printer.printText(sendData);// print text
                _Printer.setPrinter(1, 2);
            } catch (Exception e) {
                Success = false;
            }
        } else {
            Success = false;
        }
        return Success;
    }


    public boolean PrintReport(Report report) {
        boolean Success = true;

        if (IsConnected) {
            try {
                StringBuilder sb = new StringBuilder();
                // BT05 gets the temperature-only title and section header; every other product
                // type, including a misspelled one, gets the temperature-and-humidity versions.
                if (report.ProductType.equals("BT05")){
                    sb.append("      *** 温度数据报告 ***\n\n");
                }
                else{
                    sb.append("      *** 温湿度数据报告 ***\n\n");
                }
                // Every timestamp in the report, per-row times included, goes through DateAddHours
                // with AppConfig.Timezone before it is formatted, so the timezone setting changes
                // the printed times but not the stored data.
                sb.append("报告生成时间：" + com.TZONE.Bluetooth.Utils.DateUtil.ToString(com.TZONE.Bluetooth.Utils.DateUtil.DateAddHours(report.CreateTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss") + "\n");
                sb.append("单据编号：" + report.ReportID + "\n");
                sb.append("设备编号：" + report.SN + "\n");
                sb.append("温度最大值：" + report.MaxTemp +  "℃\n");
                sb.append("温度最小值：" + report.MinTemp +  "℃\n");
                // -1000.0 marks an absent reading. A row with Temperature 21.5 and Humidity
                // -1000.0 prints as its time followed by " 21.5℃" only.
                if (report.MaxHumidity != -1000.0){
                    sb.append("湿度最大值：" + report.MaxHumidity +  "%\n");
                }
                if (report.MinHumidity != -1000.0){
                    sb.append("湿度最小值：" + report.MinHumidity +  "%\n");
                }
                sb.append("起始时间：" + com.TZONE.Bluetooth.Utils.DateUtil.ToString(com.TZONE.Bluetooth.Utils.DateUtil.DateAddHours(report.BeginTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss") + "\n");
                sb.append("结束时间：" + com.TZONE.Bluetooth.Utils.DateUtil.ToString(com.TZONE.Bluetooth.Utils.DateUtil.DateAddHours(report.EndTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss") + "\n");
                if (report.ProductType.equals("BT05")){
                    sb.append("过程温度：\n");
                }
                else{
                    sb.append("过程温湿度：\n");
                }
                for (int i = 0; i < report.Data.size(); i++){
                    ReportData dataItem = report.Data.get(i);
                    sb.append(com.TZONE.Bluetooth.Utils.DateUtil.ToString(com.TZONE.Bluetooth.Utils.DateUtil.DateAddHours(dataItem.RecordTime, AppConfig.Timezone), "yyyy-MM-dd HH:mm:ss"));
                    if (dataItem.Temperature != -1000.0){
                        sb.append(" " + dataItem.Temperature + "℃");
                    }
                    if (dataItem.Humidity != -1000.0){
                        sb.append(" " + dataItem.Humidity + "%");
                    }
                    sb.append("\n");
                }
                sb.append("      *** 打印完毕 ***\n");
                // The text is sent only after the whole body is built, so any exception during
                // formatting, such as a null Data list, prints nothing.
                _Printer.init();
                _Printer.printText(sb.toString());// print text
                _Printer.setPrinter(1, 2);
            } catch (Exception e) {
                Success = false;
            }
        } else {
            Success = false;
        }
        return Success;
    }

    /**
     * new Handler() binds to the Looper of the thread that builds this object, so PrintHelper must
     * be created on a thread with a Looper, and flag changes run on that thread.
     */
    private Handler _Handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // 101: connected, 102: connection failed, 103: connection closed
            switch (msg.what) {
                case 101: {
                    IsConnected = true;
                    break;
                }
                // Failure and close both clear the flag, so a new Connect is needed before
                // printing again.
                case 102: {
                    IsConnected = false;
                    break;
                }
                case 103: {
                    IsConnected = false;
                    break;
                }
                default:
                    break;
            }
        }
    };

}
