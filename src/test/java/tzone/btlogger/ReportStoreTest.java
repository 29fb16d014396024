/*
 * Checks that ReportHelper stores a report and reads it back whole, and that its list puts the
 * newest report first. Sample builds a report from raw 7-byte logger records fed to the SDK's
 * Device, so reading it back also covers record parsing and the per-record fields. Other tests
 * reuse Sample to seed saved reports.
 */
package tzone.btlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.TZONE.Bluetooth.Temperature.Model.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;
import java.util.List;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Model.ReportData;

@RunWith(RobolectricTestRunner.class)
public class ReportStoreTest {
    @Before
    public void setUp() {
        Host.Prepare();
        AppConfig.IsExistSDCard();
    }

    /** A report of n downloaded 7-byte records, 10 minutes apart from 1700000000 s, 20.0 + i degrees, 50 - i %. */
    public static Report Sample(String sn, int n) {
        Report report = new Report();
        report.SN = sn;
        report.LT = 2;
        report.HT = 8;
        for (int i = 0; i < n; i++) {
            long seconds = 1700000000L + i * 600;
            int tenths = 200 + 10 * i;
            Device device = new Device();
            device.fromNotificationData(new byte[]{(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds,
                    (byte) (tenths >> 8), (byte) tenths, (byte) (50 - i)});
            report.Data.add(new ReportData(device));
        }
        report.DataCount = n;
        report.MaxTemp = 20 + n - 1;
        report.MinTemp = 20;
        report.BeginTime = report.Data.get(0).RecordTime;
        report.EndTime = report.Data.get(n - 1).RecordTime;
        report.Generate();
        return report;
    }

    @Test
    public void aSavedReportLoadsWholeAndTheListIsNewestFirst() throws Exception {
        ReportHelper helper = new ReportHelper();
        Report first = Sample("12345678", 3);
        assertEquals(true, helper.Add(first));
        // The pause puts the second report later in time than the first, so it is unambiguously
        // the newer one.
        Thread.sleep(5);
        Report second = Sample("87654321", 2);
        helper.Add(second);

        Report loaded = helper.GetReport(first.ReportID);
        assertEquals("12345678", loaded.SN);
        assertEquals(22.0, loaded.MaxTemp, 0);
        assertEquals(20.0, loaded.MinTemp, 0);
        // Sample sets no average, and the stored report comes back with -1000 there.
        assertEquals(-1000, loaded.AvgHumidity, 0);
        assertEquals(8.0, loaded.HT, 0);
        assertEquals(0, loaded.Status);
        assertEquals(first.CreateTime, loaded.CreateTime);
        assertEquals(first.EndTime, loaded.EndTime);
        assertEquals(3, loaded.Data.size());
        // The second record is 600 s after 1700000000 s, so 1700000600000 ms.
        assertEquals(new Date(1700000600000L), loaded.Data.get(1).RecordTime);
        assertEquals(21.0, loaded.Data.get(1).Temperature, 0);
        assertEquals(49.0, loaded.Data.get(1).Humidity, 0);

        List<Report> list = helper.GetReportList();
        assertEquals(2, list.size());
        assertEquals(second.ReportID, list.get(0).ReportID);
        assertEquals(first.ReportID, list.get(1).ReportID);
        assertFalse(first.ReportID.equals(second.ReportID));
    }

}
