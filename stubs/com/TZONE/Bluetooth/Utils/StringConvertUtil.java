// Replacement for the logger maker's SDK (not served by any registry): hex text of bytes.
package com.TZONE.Bluetooth.Utils;

public class StringConvertUtil {
    /** Two lower-case hex digits a byte. */
    public static String bytesToHexString(byte[] data) {
        StringBuilder sb = new StringBuilder();
        for (byte b : data) {
            sb.append(String.format("%02x", b & 0xFF));
        }
        return sb.toString();
    }
}
