// Replacement for the logger maker's SDK (not served by any registry): one GATT session with a
// logger through Android's Bluetooth API: token check, configuration read and write, record download.
package com.TZONE.Bluetooth.Temperature;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;

import com.TZONE.Bluetooth.BLEGattService;
import com.TZONE.Bluetooth.IConfigCallBack;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicHandle;
import com.TZONE.Bluetooth.Temperature.Model.CharacteristicType;
import com.TZONE.Bluetooth.Temperature.Model.Device;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/** GATT allows one operation at a time, so reads and writes go one by one from their callbacks. */
public class ConfigService {
    public boolean IsConnected = false;

    private final IConfigCallBack _CallBack;
    private final BluetoothGatt _Gatt;
    private final CharacteristicHandle _Handle = new CharacteristicHandle();
    private final LinkedList<CharacteristicType> _Reads = new LinkedList<CharacteristicType>();
    private final LinkedList<Object[]> _Writes = new LinkedList<Object[]>();
    private HashMap<String, byte[]> _Config = new HashMap<String, byte[]>();
    private boolean _IsWritingConfig = false;

    public ConfigService(BluetoothAdapter adapter, Context context, String macAddress, IConfigCallBack callBack) {
        _CallBack = callBack;
        _Gatt = adapter.getRemoteDevice(macAddress).connectGatt(context, false, _GattCallback);
    }

    public void CheckToken(String token) {
        Write(CharacteristicType.Token, token.getBytes(StandardCharsets.US_ASCII));
    }

    /** Reads every configuration characteristic (SN to TripStatus). */
    public void ReadConfig() {
        _Config = new HashMap<String, byte[]>();
        _Reads.clear();
        for (CharacteristicType type : CharacteristicType.values()) {
            if (type.ordinal() <= CharacteristicType.TripStatus.ordinal()) {
                _Reads.add(type);
            }
        }
        ReadNext();
    }

    public Device GetCofing(HashMap<String, byte[]> uuids) {
        Device device = new Device();
        for (CharacteristicType type : CharacteristicType.values()) {
            byte[] v = uuids.get(_Handle.GetCharacteristicUUID(type).toString());
            if (v == null) {
                continue;
            }
            switch (type) {
                case SN: device.SN = new String(v, StandardCharsets.US_ASCII); break;
                case Location: device.Location = new String(v, StandardCharsets.UTF_8); break;
                case Description: device.Description = new String(v, StandardCharsets.UTF_8); break;
                case Interval: device.Interval = (int) Unsigned(v); break;
                case TransmitPower: device.TransmitPower = v[0]; break;
                case MeasuredPower: device.MeasuredPower = v[0]; break;
                case SamplingInterval: device.SamplingInterval = (int) Unsigned(v); break;
                case SaveInterval: device.SaveInterval = (int) Unsigned(v); break;
                case SaveInterval2: device.SaveInterval2 = (int) Unsigned(v); break;
                case IsSaveOverwrite: device.IsSaveOverwrite = v[0] != 0; break;
                case SavaCount: device.SavaCount = (int) Unsigned(v); break;
                case LT: device.LT = (short) Unsigned(v) / 10.0; break;
                case HT: device.HT = (short) Unsigned(v) / 10.0; break;
                case TripStatus: device.TripStatus = v[0]; break;
                default: break;
            }
        }
        return device;
    }

    /** Writes the fields the device carries: those not left at -1000 or null. */
    public void WriteConfig(Device device) {
        _Writes.clear();
        if (device.SN != null && !device.SN.isEmpty()) Queue(CharacteristicType.SN, device.SN.getBytes(StandardCharsets.US_ASCII));
        if (device.Location != null) Queue(CharacteristicType.Location, device.Location.getBytes(StandardCharsets.UTF_8));
        if (device.Description != null) Queue(CharacteristicType.Description, device.Description.getBytes(StandardCharsets.UTF_8));
        if (device.Interval != -1000) Queue(CharacteristicType.Interval, Bytes(device.Interval, 2));
        if (device.TransmitPower != -1000) Queue(CharacteristicType.TransmitPower, Bytes(device.TransmitPower, 1));
        if (device.MeasuredPower != -1000) Queue(CharacteristicType.MeasuredPower, Bytes(device.MeasuredPower, 1));
        if (device.SamplingInterval != -1000) Queue(CharacteristicType.SamplingInterval, Bytes(device.SamplingInterval, 4));
        if (device.SaveInterval != -1000) Queue(CharacteristicType.SaveInterval, Bytes(device.SaveInterval, 2));
        if (device.SaveInterval2 != -1000) Queue(CharacteristicType.SaveInterval2, Bytes(device.SaveInterval2, 2));
        Queue(CharacteristicType.IsSaveOverwrite, Bytes(device.IsSaveOverwrite ? 1 : 0, 1));
        if (device.LT != -1000) Queue(CharacteristicType.LT, Bytes(Math.round(device.LT * 10), 2));
        if (device.HT != -1000) Queue(CharacteristicType.HT, Bytes(Math.round(device.HT * 10), 2));
        if (device.TripStatus != -1000) Queue(CharacteristicType.TripStatus, Bytes(device.TripStatus, 1));
        if (device.Token != null && !device.Token.isEmpty()) Queue(CharacteristicType.NewToken, device.Token.getBytes(StandardCharsets.US_ASCII));
        _IsWritingConfig = true;
        WriteNext();
    }

    /** Starts (true) or stops the record download; its packets arrive through OnReceiveCallBack. */
    public void Sync(boolean start) {
        _Gatt.setCharacteristicNotification(Characteristic(CharacteristicType.Sync), start);
        Write(CharacteristicType.Sync, Bytes(start ? 1 : 0, 1));
    }

    public void Dispose() {
        IsConnected = false;
        _Gatt.disconnect();
        _Gatt.close();
    }

    private BluetoothGattCharacteristic Characteristic(CharacteristicType type) {
        return _Gatt.getService(CharacteristicHandle.Service).getCharacteristic(_Handle.GetCharacteristicUUID(type));
    }

    private boolean Write(CharacteristicType type, byte[] value) {
        BluetoothGattCharacteristic characteristic = Characteristic(type);
        characteristic.setValue(value);
        return _Gatt.writeCharacteristic(characteristic);
    }

    private void ReadNext() {
        if (_Reads.isEmpty()) {
            _CallBack.OnReadConfigCallBack(true, _Config);
        } else if (!_Gatt.readCharacteristic(Characteristic(_Reads.poll()))) {
            _CallBack.OnReadConfigCallBack(false, _Config);
        }
    }

    private void Queue(CharacteristicType type, byte[] value) {
        _Writes.add(new Object[]{type, value});
    }

    private void WriteNext() {
        if (_Writes.isEmpty()) {
            _IsWritingConfig = false;
            _CallBack.OnWriteConfigCallBack(true);
            return;
        }
        Object[] next = _Writes.poll();
        if (!Write((CharacteristicType) next[0], (byte[]) next[1])) {
            _IsWritingConfig = false;
            _CallBack.OnWriteConfigCallBack(false);
        }
    }

    private static byte[] Bytes(long value, int size) {
        byte[] data = new byte[size];
        for (int i = size - 1; i >= 0; i--, value >>= 8) {
            data[i] = (byte) value;
        }
        return data;
    }

    private static long Unsigned(byte[] data) {
        long value = 0;
        for (byte b : data) {
            value = (value << 8) | (b & 0xFF);
        }
        return value;
    }

    private final BluetoothGattCallback _GattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            if (newState == BluetoothProfile.STATE_CONNECTED) {
                IsConnected = true;
                _CallBack.OnConnected();
                gatt.discoverServices();
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                IsConnected = false;
                _CallBack.OnDisConnected();
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt gatt, int status) {
            List<BLEGattService> services = new ArrayList<BLEGattService>();
            for (BluetoothGattService service : gatt.getServices()) {
                services.add(new BLEGattService(service.getUuid()));
            }
            _CallBack.OnServicesed(services);
        }

        @Override
        public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                _Reads.clear();
                _CallBack.OnReadConfigCallBack(false, _Config);
                return;
            }
            _Config.put(characteristic.getUuid().toString(), characteristic.getValue());
            _CallBack.OnReadCallBack(characteristic.getUuid(), characteristic.getValue());
            ReadNext();
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            boolean success = status == BluetoothGatt.GATT_SUCCESS;
            if (success) {
                _CallBack.OnWriteCallBack(characteristic.getUuid());
            }
            if (_IsWritingConfig) {
                if (success) {
                    WriteNext();
                } else {
                    _Writes.clear();
                    _IsWritingConfig = false;
                    _CallBack.OnWriteConfigCallBack(false);
                }
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            _CallBack.OnReceiveCallBack(characteristic.getUuid(), characteristic.getValue());
        }
    };
}
