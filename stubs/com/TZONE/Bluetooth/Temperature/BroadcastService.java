// Replacement for the logger maker's SDK (not served by any registry): scans for logger
// advertisements through Android's Bluetooth LE scanner.
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanResult;

import com.TZONE.Bluetooth.BLE;
import com.TZONE.Bluetooth.ILocalBluetoothCallBack;

import java.util.HashSet;
import java.util.Set;

public class BroadcastService {
    private BluetoothAdapter _Adapter;
    private ILocalBluetoothCallBack _CallBack;
    private boolean _IsScanning = false;
    /** Addresses seen so far; kept across StopScan and StartScan. */
    private final Set<String> _Seen = new HashSet<String>();

    private final ScanCallback _ScanCallback = new ScanCallback() {
        @Override
        public void onScanResult(int callbackType, ScanResult result) {
            String address = result.getDevice().getAddress();
            BLE ble = new BLE(address, result.getDevice().getName(), result.getRssi(),
                    result.getScanRecord() == null ? null : result.getScanRecord().getBytes());
            boolean isNew;
            synchronized (_Seen) {
                isNew = _Seen.add(address);
            }
            if (isNew) {
                _CallBack.OnEntered(ble);
            } else {
                _CallBack.OnUpdate(ble);
            }
        }
    };

    /** False when there is no adapter or it is off. */
    public boolean Init(BluetoothAdapter adapter, ILocalBluetoothCallBack callBack) {
        _Adapter = adapter;
        _CallBack = callBack;
        return adapter != null && adapter.isEnabled();
    }

    public synchronized void StartScan() {
        if (!_IsScanning) {
            _Adapter.getBluetoothLeScanner().startScan(_ScanCallback);
            _IsScanning = true;
        }
    }

    public synchronized void StopScan() {
        if (_IsScanning) {
            _IsScanning = false;
            _Adapter.getBluetoothLeScanner().stopScan(_ScanCallback);
        }
    }
}
