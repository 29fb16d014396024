// Replacement for the logger maker's SDK (not served by any registry): the base of tzone.btlogger.AppConfig.
package com.TZONE.Bluetooth;

public class AppConfig {
}
