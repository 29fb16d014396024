package tzone.btlogger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.Collections;
import java.util.UUID;

import tzone.btlogger.Core.ReportHelper;
import tzone.btlogger.Page.Local.MainActivity;
import tzone.btlogger.Page.Local.PrinterPairActivity;

@RunWith(RobolectricTestRunner.class)
public class PrintingTest {
    private static final String PRINTER = "00:11:22:33:44:AA";
    private BluetoothAdapter adapter;
    private BluetoothDevice printer;

    @Before
    public void setUp() {
        Host.Prepare();
        adapter = BluetoothAdapter.getDefaultAdapter();
        printer = adapter.getRemoteDevice(PRINTER);
        shadowOf(printer).setName("P-58");
    }

    private void Bonded() {
        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(adapter).setBondedDevices(Collections.singleton(printer));
    }

    /** What reached the printer until the screen says the message. */
    private static String Printed(String message) throws Exception {
        InputStream sink = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(PRINTER)
                .createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"))).getOutputStreamSink();
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        Host.Await(() -> {
            try {
                while (sink.available() > 0) {
                    received.write(sink.read());
                }
            } catch (Exception ex) {
                throw new AssertionError(ex);
            }
            return message.equals(Host.LatestDialogMessage());
        });
        return new String(received.toByteArray(), Charset.forName("GBK"));
    }

    private static PrinterPairActivity OpenRow(ListActivity list, int position) {
        list.getListAdapter().getView(position, null, list.getListView()).performClick();
        Intent intent = shadowOf(list).getNextStartedActivity();
        return Robolectric.buildActivity(PrinterPairActivity.class, intent).setup().get();
    }

    @Test
    public void printerListShowsPairedAndDiscoveredPrintersAndOpensPairing() {
        Bonded();
        ListActivity list = (ListActivity) Host.Next(Host.Launch(), R.id.txtPrint);
        BluetoothDevice found = adapter.getRemoteDevice("00:11:22:33:44:BB");
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        Host.Idle();

        assertEquals(2, list.getListAdapter().getCount());
        assertEquals("Paired", ((TextView) list.getListAdapter().getView(0, null, list.getListView()).findViewById(R.id.labIsPair)).getText().toString());
        PrinterPairActivity pair = OpenRow(list, 1);
        assertEquals("00:11:22:33:44:BB", ((TextView) pair.findViewById(R.id.txtActivityTitle)).getText().toString());
    }

    @Test
    public void aPrinterPairedAndMadeDefaultIsTheDefaultAfterTheNextStart() {
        shadowOf(adapter).setBondedDevices(Collections.emptySet());
        ListActivity list = (ListActivity) Host.Next(Host.Launch(), R.id.txtPrint);
        list.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Host.Idle();
        PrinterPairActivity pair = OpenRow(list, 0);
        assertEquals("Pairing…", ((TextView) pair.findViewById(R.id.labStatus)).getText().toString());
        assertFalse(pair.findViewById(R.id.btnDefaultPrinter).isEnabled());

        shadowOf(printer).setBondState(BluetoothDevice.BOND_BONDED);
        pair.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, printer));
        Host.Idle();
        assertEquals("Paired", ((TextView) pair.findViewById(R.id.labStatus)).getText().toString());
        pair.findViewById(R.id.btnDefaultPrinter).performClick();
        assertEquals("Saved as the default printer", Host.LatestDialogMessage());

        AppConfig.DefaultPrinter = null;
        Host.Launch();
        assertEquals("P-58", AppConfig.DefaultPrinter.Name);
        assertEquals(PRINTER, AppConfig.DefaultPrinter.MacAddress);
        assertTrue(AppConfig.DefaultPrinter.IsPair);
    }

    @Test
    public void theTestPageArrivesAtThePrinter() throws Exception {
        Bonded();
        Activity main = Host.Launch();
        PrinterPairActivity pair = OpenRow((ListActivity) Host.Next(main, R.id.txtPrint), 0);
        pair.findViewById(R.id.btnPrintTest).performClick();

        String printed = Printed("Test page printed");
        assertEquals("\u001B@*** Printer test page ***\nThe Bluetooth printer works.\n\u001Bd\u0002", printed);
    }

    @Test
    public void syncPrintsTheDownloadedReportOnTheDefaultPrinter() throws Exception {
        Bonded();
        Host.File("").mkdirs();
        AppConfig.DefaultPrinter = null;
        java.nio.file.Files.write(Host.File("AppConfig.dat").toPath(), ("8\n1\nP-58|" + PRINTER + "|1\n127.0.0.1:1\n").getBytes());
        Activity sync = new LoggerStandIn("00:11:22:33:44:01", "12345678").Download(Host.Launch());
        sync.findViewById(R.id.btnPrintReport).performClick();

        String printed = Printed("Report printed");
        String id = new ReportHelper().GetReportList().get(0).ReportID;
        assertTrue(printed, printed.contains("单据编号：" + id + "\n"));
        assertTrue(printed, printed.contains("温度最大值：25.0℃\n"));
        assertTrue(printed, printed.contains("2023-11-15 06:23:20 23.5℃ 45.0%\n"));
    }

    @Test
    public void syncWithoutADefaultPrinterSaysSo() {
        Activity sync = Host.Open(Host.Launch(), R.id.btnReadData, "12345678");
        assertFalse(sync.findViewById(R.id.btnPrintReport).isEnabled());
        sync.findViewById(R.id.btnPrintReport).performClick();
        assertEquals("No default printer: choose one in the printer list", Host.LatestDialogMessage());
    }
}
