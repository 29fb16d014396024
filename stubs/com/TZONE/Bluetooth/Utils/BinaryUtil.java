// Replacement for the logger maker's SDK (not served by any registry): byte array helpers.
package com.TZONE.Bluetooth.Utils;

import java.util.Arrays;

public class BinaryUtil {
    public static byte[] CloneRange(byte[] data, int start, int length) {
        return Arrays.copyOfRange(data, start, start + length);
    }
}
