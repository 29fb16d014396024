/*
 * Plain holder for one record: the logger's time, the phone's receipt time, temperature and
 * humidity.
 */
package tzone.btlogger.Model;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.util.Date;

/** One downloaded record of a report. -1000 marks a value the logger did not record. */
public class ReportData {
    public Date RecordTime;
    public Date ServerTime;
    public double Temperature = -1000;
    public double Humidity = -1000;

    public ReportData() {
    }

    /**
     * Built from a live reading: RecordTime is the device's UTCTime, and ServerTime is the moment
     * of this call.
     */
    public ReportData(Device device) {
        RecordTime = device.UTCTime;
        ServerTime = new Date();
        Temperature = device.Temperature;
        Humidity = device.Humidity;
    }
}
