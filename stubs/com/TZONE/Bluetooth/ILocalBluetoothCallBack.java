// Replacement for the logger maker's SDK (not served by any registry): what a scan reports.
package com.TZONE.Bluetooth;

public interface ILocalBluetoothCallBack {
    /** An address seen for the first time. */
    void OnEntered(BLE ble);

    /** A new advertisement from an address seen before. */
    void OnUpdate(BLE ble);

    void OnExited(BLE ble);

    void OnScanComplete();
}
