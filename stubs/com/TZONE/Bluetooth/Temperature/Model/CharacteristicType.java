// Replacement for the logger maker's SDK (not served by any registry): the logger's characteristics.
package com.TZONE.Bluetooth.Temperature.Model;

/**
 * Byte layouts (big-endian): SN 8 ASCII bytes; Location and Description UTF-8; Interval uint16 ms;
 * TransmitPower and MeasuredPower int8 dBm; SamplingInterval uint32 s; SaveInterval and
 * SaveInterval2 uint16 s; IsSaveOverwrite 1 byte; SavaCount uint16 (read only); LT and HT int16
 * tenths of a degree; TripStatus 1 byte; Token (the check) and NewToken 6 ASCII digits; Sync:
 * writing 1 starts the record download, whose packets come back as its notifications.
 */
public enum CharacteristicType {
    SN, Location, Description, Interval, TransmitPower, MeasuredPower, SamplingInterval,
    SaveInterval, SaveInterval2, IsSaveOverwrite, SavaCount, LT, HT, TripStatus,
    Token, NewToken, Sync
}
