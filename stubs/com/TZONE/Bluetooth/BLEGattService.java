// Replacement for the logger maker's SDK (not served by any registry): a GATT service the logger offers.
package com.TZONE.Bluetooth;

import java.util.UUID;

public class BLEGattService {
    public UUID UUID;

    public BLEGattService(UUID uuid) {
        UUID = uuid;
    }
}
