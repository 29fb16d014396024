/*
 * End-to-end checks of the app's logger jobs: live readings, device details, configuration and
 * download. Each test starts from Host.Prepare's empty card with Bluetooth on, a LoggerStandIn
 * holding SN 12345678 and token 123456, and a launched MainActivity. Screens are opened from its
 * buttons, and the logger answers through the main looper, so assertions follow Host.Idle or
 * Host.Await.
 */
package tzone.btlogger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.graphics.Color;
import android.widget.EditText;
import android.widget.TextView;

import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.github.mikephil.charting.charts.LineChart;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.List;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Model.Report;
import tzone.btlogger.Page.Local.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class LoggerJobsTest {
    /**
     * Eight ASCII digits: Advertise copies exactly eight SN bytes into the advertisement.
     */
    private static final String SN = "12345678";
    private LoggerStandIn logger;
    private MainActivity main;

    @Before
    public void setUp() {
        Host.Prepare();
        logger = new LoggerStandIn("00:11:22:33:44:01", SN);
        main = Host.Launch();
    }

    private static String Text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void Type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Opens the screen behind the button with the logger's SN and answers its token prompt.
     */
    private Activity Start(int button, String token) {
        return logger.Start(main, button, token);
    }

    @Test
    public void liveReadingsShowTheLoggersAdvertisement() {
        Activity screen = Host.Open(main, R.id.btnRealtime, SN);
        // Tenths 253 become "25.3℃" and battery 76 becomes "Battery 76%"; the advertisement is
        // delivered synchronously, so no looper run is needed before asserting.
        logger.Advertise(76, 253, 45, 0x40);

        assertEquals("BT04(" + SN + ")", Text(screen, R.id.labDeviceName2));
        assertEquals("Battery 76%", Text(screen, R.id.labbattery));
        assertEquals("25.3℃", Text(screen, R.id.labRealtimeTemperature2));
        assertEquals("45.0%", Text(screen, R.id.labRealtimeHumidity2));
        // With alarm type 0x40 in the advertisement, the live temperature is expected in red.
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.labRealtimeTemperature2)).getCurrentTextColor());
    }

    @Test
    public void liveReadingsOfAnUnknownSnEndWithNotFoundAfterFifteenSeconds() {
        Activity screen = Host.Open(main, R.id.btnRealtime, "87654321");
        logger.Advertise(76, 253, 45, 0x00);
        // The advertisement carries the logger's own SN, not the typed 87654321, so the screen
        // keeps waiting until it gives up with the toast; Await polls for up to 20 s of real time.
        Host.Await(() -> "Device not found".equals(ShadowToast.getTextOfLatestToast()));

        assertTrue(screen.isFinishing());
        assertEquals("", Text(screen, R.id.labDeviceName2));
    }

    @Test
    public void deviceDetailsShowTheConfigurationAndLiveReadingsAboveTheLimitInRed() {
        Activity screen = Start(R.id.btnOpen, "123456");
        // Waits for the configuration read: HT 80 and LT 20 tenths show as "8.0℃" and "2.0℃".
        Host.Await(() -> Text(screen, R.id.labTempMax2).equals("8.0℃"));
        assertEquals("2.0℃", Text(screen, R.id.labTempMin2));
        assertEquals("Store 1", Text(screen, R.id.labLocation2));
        assertEquals("Truck", Text(screen, R.id.labDescription2));

        // An advertisement reaches only scans already registered, so the test waits for the screen
        // to start one before advertising.
        Host.Await(() -> !shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks().isEmpty());
        logger.Advertise(75, 95, 40, 0x00);
        assertEquals("9.5℃", Text(screen, R.id.labRealtimeTemperature2));
        // Red is expected here with alarm type 0x00, since 9.5℃ is above the 8.0℃ limit just read.
        assertEquals(Color.RED, ((TextView) screen.findViewById(R.id.labRealtimeTemperature2)).getCurrentTextColor());
    }

    @Test
    public void aWrongTokenReadsNothing() {
        Activity screen = Start(R.id.btnSetting, "000000");
        // The logger answers the token write with GATT_WRITE_NOT_PERMITTED; the empty SN and limit
        // fields show that nothing was read after it.
        Host.Idle();

        assertEquals("", Text(screen, R.id.txtSN));
        assertEquals("", Text(screen, R.id.txtLT));
    }

    @Test
    public void configureWritesAValidEditToTheLogger() {
        // Set before opening, so the test can check that submitting the form keeps the stored
        // flag.
        logger.Set(CharacteristicType.IsSaveOverwrite, LoggerStandIn.Bytes(1, 1));
        Activity screen = Start(R.id.btnSetting, "123456");
        Host.Await(() -> Text(screen, R.id.txtSN).equals(SN));
        // A SaveInterval of 600 seconds shows as 10 minutes.
        assertEquals("10", Text(screen, R.id.txtSaveInterval));

        Type(screen, R.id.txtLocation, "Store 2");
        Type(screen, R.id.txtToken, "654321");
        Type(screen, R.id.txtSaveInterval, "5");
        Type(screen, R.id.txtLT, "-5");
        Type(screen, R.id.txtHT, "30.5");
        screen.findViewById(R.id.btnSubmit).performClick();
        Host.Await(() -> "Configuration saved".equals(Host.LatestDialogMessage()));

        assertEquals("Store 2", new String(logger.Get(CharacteristicType.Location), StandardCharsets.UTF_8));
        // 5 minutes becomes 300 seconds, and -5 and 30.5 degrees become -50 and 305 tenths, each
        // written as a big-endian two-byte value.
        assertArrayEquals(LoggerStandIn.Bytes(300, 2), logger.Get(CharacteristicType.SaveInterval));
        assertArrayEquals(LoggerStandIn.Bytes(-50, 2), logger.Get(CharacteristicType.LT));
        assertArrayEquals(LoggerStandIn.Bytes(305, 2), logger.Get(CharacteristicType.HT));
        assertEquals("654321", logger.Token);
        assertArrayEquals(LoggerStandIn.Bytes(1, 1), logger.Get(CharacteristicType.IsSaveOverwrite));
    }

    @Test
    public void configureRefusesAnInvalidFormAndWritesNothing() {
        Activity screen = Start(R.id.btnSetting, "123456");
        Host.Await(() -> Text(screen, R.id.txtSN).equals(SN));
        Type(screen, R.id.txtLocation, "Store 2");
        // The last row's HT of 1 lies inside the stated range but below the LT of 2.0.
        String[][] refusals = {
                // field, bad value, good value, message
                {"" + R.id.txtSN, "1234", SN, "Invalid parameter"},
                {"" + R.id.txtToken, "12a456", "123456", "Password is error. Length of 6 characters [0-9]"},
                {"" + R.id.txtSaveInterval, "61", "10", "Invalid save interval [1,60] min"},
                {"" + R.id.txtSaveInterval2, "0", "10", "Invalid save interval [1,60] min"},
                {"" + R.id.txtLT, "-26", "2.0", "Invalid temperature limits [-25,100]"},
                {"" + R.id.txtHT, "1", "8.0", "Invalid temperature limits"},
        };
        // Each row makes one field bad, submits, checks the message, then restores the good value,
        // so every later row fails only on its own field.
        for (String[] refusal : refusals) {
            int field = Integer.parseInt(refusal[0]);
            Type(screen, field, refusal[1]);
            screen.findViewById(R.id.btnSubmit).performClick();
            Host.Idle();
            assertEquals(refusal[1], refusal[3], Host.LatestDialogMessage());
            Type(screen, field, refusal[2]);
        }
        // Location was edited to "Store 2" before the refusals, so the logger still holding "Store
        // 1" shows that no refused submit wrote anything.
        assertEquals("Store 1", new String(logger.Get(CharacteristicType.Location), StandardCharsets.UTF_8));
    }

    @Test
    public void downloadTurnsTheRecordsIntoASavedReport() {
        // Five records at 600 s steps, with tenths 210, 235, 195, 250, 220 and humidity from 40 to
        // 60 in steps of 5.
        Activity screen = logger.Download(main);

        assertEquals("19.5 ℃", Text(screen, R.id.labTempMin2));
        // The average of the tenths is 1110 / 5 = 222, shown as 22.2 ℃.
        assertEquals("22.2 ℃", Text(screen, R.id.labTempAvg2));
        assertEquals("60.0 %", Text(screen, R.id.labHumidityMax2));
        assertEquals("40.0 %", Text(screen, R.id.labHumidityMin2));
        // Humidity 40, 45, 50, 55, 60 gives a max of 60, a min of 40 and an average of 50.
        assertEquals("50.0 %", Text(screen, R.id.labHumidityAvg2));
        assertEquals("5", Text(screen, R.id.labDataCount2));
        assertEquals(5, ((LineChart) screen.findViewById(R.id.chart)).getData().getDataSets().get(0).getEntryCount());

        List<Report> list = new ReportHelper().GetReportList();
        assertEquals(1, list.size());
        Report report = new ReportHelper().GetReport(list.get(0).ReportID);
        assertEquals(5, report.Data.size());
        // Seconds become milliseconds: 1700000000 s is the first record, and 1700000000 + 4 × 600
        // = 1700002400 s is the last.
        assertEquals(1700000000000L, report.BeginTime.getTime());
        assertEquals(1700002400000L, report.EndTime.getTime());
        assertEquals("BT04", report.ProductType);
        assertEquals(SN, report.SN);
        // The fifth record is a 7-byte record with humidity 60, so its humidity was read.
        assertFalse(report.Data.get(4).Humidity == -1000);
    }

    @Test
    public void oldFirmwareRecordsAreSplitAsSixBytesWithoutHumidity() {
        // The advertisement then carries firmware 19, and the records are stored as 6 bytes
        // (humidity -1).
        logger.Firmware = 19;
        for (int i = 0; i < 3; i++) {
            logger.Record(1700000000L + i * 600, 200 + i, -1);
        }
        Activity screen = Start(R.id.btnReadData, "123456");
        // Tenths 200, 201 and 202 give a maximum of 20.2 ℃.
        Host.Await(() -> Text(screen, R.id.labTempMax2).equals("20.2 ℃"));

        assertEquals("3", Text(screen, R.id.labDataCount2));
        // With no humidity, the -1000 figures leave the humidity labels empty.
        assertEquals("", Text(screen, R.id.labHumidityMax2));
        Report report = new ReportHelper().GetReport(new ReportHelper().GetReportList().get(0).ReportID);
        assertEquals(-1000, report.Data.get(2).Humidity, 0);
    }
}
