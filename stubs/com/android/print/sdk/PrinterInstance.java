// Replacement for a printer maker's SDK (not served by any registry): an ESC/POS printer reached
// through a Bluetooth serial port (RFCOMM) socket.
package com.android.print.sdk;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/** Tells the handler 101 (connected), 102 (connection failed) or 103 (closed). */
public class PrinterInstance {
    private static final UUID SERIAL_PORT = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final BluetoothDevice _Device;
    private final Handler _Handler;
    private BluetoothSocket _Socket;
    private OutputStream _Output;

    public PrinterInstance(Context context, BluetoothDevice device, Handler handler) {
        _Device = device;
        _Handler = handler;
    }

    /** Connects on its own thread; the handler hears how it went. */
    public void openConnection() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _Socket = _Device.createRfcommSocketToServiceRecord(SERIAL_PORT);
                    _Socket.connect();
                    _Output = _Socket.getOutputStream();
                    _Handler.sendEmptyMessage(101);
                } catch (IOException ex) {
                    _Handler.sendEmptyMessage(102);
                }
            }
        }).start();
    }

    public void closeConnection() {
        try {
            _Socket.close();
        } catch (IOException ex) {
        }
        _Handler.sendEmptyMessage(103);
    }

    /** ESC @: resets the printer. */
    public void init() throws IOException {
        _Output.write(new byte[]{0x1B, 0x40});
    }

    /** The text in GBK, which the printer's Chinese font reads. */
    public void printText(String text) throws IOException {
        _Output.write(text.getBytes("GBK"));
        _Output.flush();
    }

    /** Command 1 (ESC d n): prints what is buffered and feeds n lines. */
    public void setPrinter(int command, int value) throws IOException {
        if (command == 1) {
            _Output.write(new byte[]{0x1B, 0x64, (byte) value});
            _Output.flush();
        }
    }
}
