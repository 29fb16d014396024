// Replacement for the logger maker's SDK (not served by any registry): one advertisement seen by a scan.
package com.TZONE.Bluetooth;

public class BLE {
    public String MacAddress;
    public String Name;
    public int RSSI;
    public byte[] ScanRecord;

    public BLE(String macAddress, String name, int rssi, byte[] scanRecord) {
        MacAddress = macAddress;
        Name = name;
        RSSI = rssi;
        ScanRecord = scanRecord;
    }
}
