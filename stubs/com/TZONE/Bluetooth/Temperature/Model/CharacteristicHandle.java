// Replacement for the logger maker's SDK (not served by any registry): UUIDs of the logger's service.
package com.TZONE.Bluetooth.Temperature.Model;

import java.util.UUID;

public class CharacteristicHandle {
    public static final UUID Service = UUID.fromString("0000ff00-0000-1000-8000-00805f9b34fb");

    public UUID GetCharacteristicUUID(CharacteristicType type) {
        return UUID.fromString(String.format("0000%04x-0000-1000-8000-00805f9b34fb", 0xff01 + type.ordinal()));
    }
}
