// Replacement for the logger maker's SDK (not served by any registry): what a GATT session reports.
package com.TZONE.Bluetooth;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;

public interface IConfigCallBack {
    void OnReadCallBack(UUID characteristicUUID, byte[] data);

    /** All configuration characteristics read: UUID text to value. */
    void OnReadConfigCallBack(boolean status, HashMap<String, byte[]> uuids);

    void OnServicesed(List<BLEGattService> services);

    /** A notification, e.g. one packet of the record download. */
    void OnReceiveCallBack(UUID characteristicUUID, byte[] data);

    void OnConnected();

    void OnDisConnected();

    void OnWriteConfigCallBack(boolean status);

    /** A write the logger accepted. */
    void OnWriteCallBack(UUID characteristicUUID);
}
