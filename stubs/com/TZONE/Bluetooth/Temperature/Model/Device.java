// Replacement for the logger maker's SDK (not served by any registry): one logger, as its
// advertisement, its configuration or one downloaded record describes it.
package com.TZONE.Bluetooth.Temperature.Model;

import com.TZONE.Bluetooth.BLE;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/** -1000 (numbers) and null mark what the source did not carry. */
public class Device {
    public String MacAddress;
    public String SN;
    public String HardwareModel;
    public String Firmware;
    public String Token;
    public String Location;
    public String Description;
    public String AlarmType = "";
    public int Battery = -1000;
    public double Temperature = -1000;
    public double Humidity = -1000;
    public Date LastScanTime;
    public Date UTCTime;
    public int Interval = -1000;
    public int TransmitPower = -1000;
    public int MeasuredPower = -1000;
    public int SamplingInterval = -1000;
    public int SaveInterval = -1000;
    public int SaveInterval2 = -1000;
    public boolean IsSaveOverwrite = false;
    public int SavaCount = -1000;
    public double LT = -1000;
    public double HT = -1000;
    public int TripStatus = -1000;

    /**
     * Reads the manufacturer-specific block of an advertisement. After the 2-byte company id: model
     * (2 bytes, shown as hex), firmware (uint8), SN (8 ASCII bytes), battery % (uint8), temperature
     * (int16, tenths), humidity % (uint8, 0xFF none), alarm type (1 byte, shown as hex).
     */
    public void fromScanData(BLE ble) {
        byte[] record = ble.ScanRecord;
        MacAddress = ble.MacAddress;
        LastScanTime = new Date();
        for (int i = 0; record != null && i + 1 < record.length && record[i] != 0; i += (record[i] & 0xFF) + 1) {
            int length = record[i] & 0xFF;
            if ((record[i + 1] & 0xFF) == 0xFF && length >= 19 && i + length < record.length) {
                int p = i + 4;
                HardwareModel = String.format("%02X%02X", record[p], record[p + 1]);
                Firmware = "" + (record[p + 2] & 0xFF);
                SN = new String(record, p + 3, 8, StandardCharsets.US_ASCII);
                Battery = record[p + 11] & 0xFF;
                Temperature = ((record[p + 12] << 8) | (record[p + 13] & 0xFF)) / 10.0;
                Humidity = (record[p + 14] & 0xFF) == 0xFF ? -1000 : record[p + 14] & 0xFF;
                AlarmType = String.format("%02X", record[p + 15]);
                return;
            }
        }
    }

    /**
     * One downloaded record: time (uint32 seconds since 1970, UTC), temperature (int16, tenths)
     * and, in 7-byte records, humidity % (uint8, 0xFF none).
     */
    public void fromNotificationData(byte[] data) {
        long seconds = ((data[0] & 0xFFL) << 24) | ((data[1] & 0xFF) << 16) | ((data[2] & 0xFF) << 8) | (data[3] & 0xFF);
        UTCTime = new Date(seconds * 1000);
        Temperature = ((data[4] << 8) | (data[5] & 0xFF)) / 10.0;
        Humidity = data.length < 7 || (data[6] & 0xFF) == 0xFF ? -1000 : data[6] & 0xFF;
    }
}
