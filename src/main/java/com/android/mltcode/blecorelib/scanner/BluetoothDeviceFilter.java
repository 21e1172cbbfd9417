package com.android.mltcode.blecorelib.scanner;

import android.os.ParcelUuid;

/**
 * Decides which scanned devices the listener hears of.
 */
public abstract class BluetoothDeviceFilter {

    public abstract boolean accept(ExtendedBluetoothDevice device);

    /**
     * Whether the device advertises the service UUID.
     */
    public static boolean compareUUID(ExtendedBluetoothDevice device, String uuid) {
        return device.uuids != null && device.uuids.contains(ParcelUuid.fromString(uuid));
    }
}
