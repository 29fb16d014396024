// Replacement for the logger maker's SDK (not served by any registry): date helpers.
package com.TZONE.Bluetooth.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {
    public static String ToString(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }

    public static Date DateAddHours(Date date, int hours) {
        return new Date(date.getTime() + hours * 3600000L);
    }
}
