/*
 * The constructor builds one GATT service with a characteristic per CharacteristicType, fills in
 * default values and installs a connection interceptor. When the app connects, the interceptor
 * wraps the app's callback in Link, whose onCharacteristicWrite checks tokens and starts record
 * transfers through SendRecords. Token, Model, Firmware and Records are public so tests can change
 * them between steps. Advertisements, unlike GATT answers, are pushed straight into running scans.
 */
package tzone.btlogger;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;

import org.robolectric.shadows.ShadowBluetoothGatt;

import tzone.btlogger.Page.Local.SyncActivity;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

/**
 * A stand-in logger on Robolectric's Bluetooth shadows. It advertises its SN and readings, holds a
 * configuration (its characteristics' values), a token and stored records, accepts a token only
 * when it matches, keeps what is written to it and sends its records when a download starts. Like
 * a real device it answers later, not inside the call: every answer goes through the main looper.
 */
public class LoggerStandIn {
    public final BluetoothDevice Device;
    /**
     * One service holds every characteristic; Characteristic looks them up by the UUID that
     * CharacteristicHandle gives for a type.
     */
    public final BluetoothGattService Service = new BluetoothGattService(CharacteristicHandle.Service, BluetoothGattService.SERVICE_TYPE_PRIMARY);
    /**
     * Compared with each Token write and replaced by each NewToken write.
     */
    public String Token = "123456";
    /**
     * Four hex digits; Advertise parses each pair into one byte.
     */
    public String Model = "3901";
    public int Firmware = 20;
    /**
     * Raw records in storage order, 7 bytes each, or 6 when stored without humidity.
     */
    public final List<byte[]> Records = new ArrayList<byte[]>();
    private final String _SN;
    private final Handler _Main = new Handler(Looper.getMainLooper());

    public LoggerStandIn(String mac, String sn) {
        _SN = sn;
        // Every type gets a readable, writable, notifying characteristic, so any read or write the
        // app attempts finds one.
        for (CharacteristicType type : CharacteristicType.values()) {
            Service.addCharacteristic(new BluetoothGattCharacteristic(new CharacteristicHandle().GetCharacteristicUUID(type),
                    BluetoothGattCharacteristic.PROPERTY_READ | BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY,
                    BluetoothGattCharacteristic.PERMISSION_READ | BluetoothGattCharacteristic.PERMISSION_WRITE));
        }
        Set(CharacteristicType.SN, sn.getBytes(StandardCharsets.US_ASCII));
        Set(CharacteristicType.Location, "Store 1".getBytes(StandardCharsets.UTF_8));
        Set(CharacteristicType.Description, "Truck".getBytes(StandardCharsets.UTF_8));
        Set(CharacteristicType.Interval, Bytes(1000, 2));
        Set(CharacteristicType.TransmitPower, Bytes(0, 1));
        Set(CharacteristicType.MeasuredPower, Bytes(-59, 1));
        Set(CharacteristicType.SamplingInterval, Bytes(60, 4));
        // Values are big-endian: SaveInterval is 600 seconds, and LT 20 and HT 80 are tenths, so
        // 2.0 and 8.0 degrees.
        Set(CharacteristicType.SaveInterval, Bytes(600, 2));
        Set(CharacteristicType.SaveInterval2, Bytes(600, 2));
        Set(CharacteristicType.IsSaveOverwrite, Bytes(0, 1));
        Set(CharacteristicType.SavaCount, Bytes(0, 2));
        Set(CharacteristicType.LT, Bytes(20, 2));
        Set(CharacteristicType.HT, Bytes(80, 2));
        Set(CharacteristicType.TripStatus, Bytes(0, 1));

        Device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(mac);
        // Runs when the app connects to this device: it exposes the service, allows notifications
        // on Sync, wraps the app's callback in Link and reports the connection later, from the
        // main looper.
        shadowOf(Device).setGattConnectionInterceptor(gatt -> {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            shadow.addDiscoverableService(Service);
            shadow.allowCharacteristicNotification(Characteristic(CharacteristicType.Sync));
            shadow.setGattCallback(new Link(gatt, shadow.getGattCallback()));
            // Posted rather than called, so the connection arrives after connectGatt returns.
            _Main.post(() -> shadow.notifyConnection(mac));
        });
    }

    /** Opens the launcher's screen with this SN, answers the token prompt and lets the logger be found. */
    public Activity Start(Activity main, int button, String token) {
        Activity screen = Host.Open(main, button, _SN);
        Host.Token(token);
        // The screens find the logger by its advertisement, so one is sent once the prompt is
        // answered; Idle then runs what the screen posted in reply.
        Advertise(76, 253, 45, 0x00);
        Host.Idle();
        return screen;
    }

    /** Stores five records, downloads them in SyncActivity (opened from the launcher) and waits for the report. */
    public SyncActivity Download(Activity main) {
        long t0 = 1700000000L;
        int[] tenths = {210, 235, 195, 250, 220};
        for (int i = 0; i < tenths.length; i++) {
            Record(t0 + i * 600, tenths[i], 40 + 5 * i);
        }
        SyncActivity screen = (SyncActivity) Start(main, R.id.btnReadData, Token);
        // 25.0 ℃ is the largest of the five tenths (250), shown once the report is built.
        Host.Await(() -> ((TextView) screen.findViewById(R.id.labTempMax2)).getText().toString().equals("25.0 ℃"));
        return screen;
    }

    public BluetoothGattCharacteristic Characteristic(CharacteristicType type) {
        return Service.getCharacteristic(new CharacteristicHandle().GetCharacteristicUUID(type));
    }

    public byte[] Get(CharacteristicType type) {
        return Characteristic(type).getValue();
    }

    public void Set(CharacteristicType type, byte[] value) {
        Characteristic(type).setValue(value);
    }

    /** Stores one record: seconds since 1970, temperature in tenths, humidity % (0xFF none, -1 for a 6-byte record). */
    public void Record(long seconds, int tenths, int humidity) {
        // Big-endian: four time bytes, two temperature bytes and one humidity byte; for example,
        // tenths 253 gives 0x00, 0xFD.
        byte[] record = {(byte) (seconds >> 24), (byte) (seconds >> 16), (byte) (seconds >> 8), (byte) seconds,
                (byte) (tenths >> 8), (byte) tenths, (byte) humidity};
        // Old firmware stores 6-byte records, without humidity.
        Records.add(humidity < 0 ? Arrays.copyOf(record, 6) : record);
        // SavaCount tracks how many records are stored.
        Set(CharacteristicType.SavaCount, Bytes(Records.size(), 2));
    }

    /** One advertisement, delivered to every running scan. */
    public void Advertise(int battery, int tenths, int humidity, int alarmType) {
        // Requires at least eight ASCII characters; only the first eight are sent.
        byte[] sn = _SN.getBytes(StandardCharsets.US_ASCII);
        // Length-prefixed structures, as parseFromBytes reads them: the 19 counts every byte after
        // it, and the payload then holds model, firmware, SN, battery, temperature tenths,
        // humidity and alarm type.
        byte[] data = {2, 0x01, 0x06, 19, (byte) 0xFF, 0x0D, 0x00,
                (byte) Integer.parseInt(Model.substring(0, 2), 16), (byte) Integer.parseInt(Model.substring(2), 16), (byte) Firmware,
                sn[0], sn[1], sn[2], sn[3], sn[4], sn[5], sn[6], sn[7],
                (byte) battery, (byte) (tenths >> 8), (byte) tenths, (byte) humidity, (byte) alarmType};
        ScanResult result = new ScanResult(Device, ScanRecord.parseFromBytes(data), -60, System.nanoTime());
        // Walks a copy of the registered callbacks, so a callback that stops its scan doesn't
        // alter the set mid-loop; these calls run immediately, not through the looper.
        for (ScanCallback callback : new HashSet<>(shadowOf(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner()).getScanCallbacks())) {
            callback.onScanResult(ScanSettingsAll(), result);
        }
    }

    private static int ScanSettingsAll() {
        return android.bluetooth.le.ScanSettings.CALLBACK_TYPE_ALL_MATCHES;
    }

    /**
     * Big-endian, keeping the low size bytes: Bytes(300, 2) is 0x01 0x2C and Bytes(-50, 2) is 0xFF
     * 0xCE.
     */
    public static byte[] Bytes(long value, int size) {
        byte[] data = new byte[size];
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            data[i] = (byte) value;
        }
        return data;
    }

    /** Two records a packet, then a 2-byte sequence number and a 1-byte sum of the bytes before it. */
    private void SendRecords(BluetoothGatt gatt, BluetoothGattCallback app) {
        BluetoothGattCharacteristic sync = Characteristic(CharacteristicType.Sync);
        // Five records go into packets with seq 0, 1 and 2; the last packet carries one record.
        for (int i = 0, seq = 0; i < Records.size(); i += 2, seq++) {
            ByteArrayOutputStream packet = new ByteArrayOutputStream();
            packet.writeBytes(Records.get(i));
            if (i + 1 < Records.size()) {
                packet.writeBytes(Records.get(i + 1));
            }
            packet.writeBytes(Bytes(seq, 2));
            int sum = 0;
            // Bytes add as signed values, and write keeps only the low 8 bits of the sum, so the
            // checksum is the byte sum modulo 256.
            for (byte b : packet.toByteArray()) {
                sum += b;
            }
            packet.write(sum);
            byte[] value = packet.toByteArray();
            // Each packet is posted separately, so the app receives them one looper task at a
            // time, in order.
            _Main.post(() -> {
                sync.setValue(value);
                app.onCharacteristicChanged(gatt, sync, value);
            });
        }
    }

    /** The radio link: the logger's side of every GATT exchange, answered through the main looper. */
    private class Link extends BluetoothGattCallback {
        private final BluetoothGatt _Gatt;
        private final BluetoothGattCallback _App;

        /**
         * app is the callback the app passed to connectGatt, which Link replaces on the shadow.
         */
        Link(BluetoothGatt gatt, BluetoothGattCallback app) {
            _Gatt = gatt;
            _App = app;
        }

        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            _Main.post(() -> _App.onConnectionStateChange(gatt, status, newState));
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            _Main.post(() -> _App.onServicesDiscovered(gatt, status));
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value, int status) {
            _Main.post(() -> _App.onCharacteristicRead(gatt, characteristic, value, status));
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            // The written value is read back from the characteristic as ASCII, since token writes
            // carry digits.
            String written = new String(characteristic.getValue(), StandardCharsets.US_ASCII);
            int answer = status;
            // A Token write with any other value is refused with GATT_WRITE_NOT_PERMITTED; a
            // NewToken write replaces Token with whatever it holds.
            if (characteristic == Characteristic(CharacteristicType.Token) && !written.equals(Token)) {
                answer = BluetoothGatt.GATT_WRITE_NOT_PERMITTED;
            } else if (characteristic == Characteristic(CharacteristicType.NewToken)) {
                Token = written;
            }
            int result = answer;
            _Main.post(() -> _App.onCharacteristicWrite(gatt, characteristic, result));
            // A Sync write whose first byte is 1 starts the transfer; the records are posted after
            // the write answer, so the app sees its write acknowledged first.
            if (characteristic == Characteristic(CharacteristicType.Sync) && characteristic.getValue()[0] == 1) {
                SendRecords(_Gatt, _App);
            }
        }
    }
}
