// Replacement for the logger maker's SDK (not served by any registry): number formatting.
package com.TZONE.Bluetooth.Utils;

import java.math.BigDecimal;
import java.math.RoundingMode;

public class StringUtil {
    /** The value rounded half up to the given number of decimals, with a '.' separator. */
    public static String ToString(double value, int digits) {
        return BigDecimal.valueOf(value).setScale(digits, RoundingMode.HALF_UP).toPlainString();
    }
}
