/*
 * Wraps one LE scan result in public fields that filters and listeners read. The constructor
 * copies the device, name, address, signal strength, bond state and advertised service UUIDs.
 * Equality on the address lets repeated results for one device count as the same.
 */
package com.android.mltcode.blecorelib.scanner;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.os.ParcelUuid;

import java.util.List;

/**
 * A device seen by a scan, with its advertised name and service UUIDs. Two are equal when their
 * addresses are.
 */
public class ExtendedBluetoothDevice {
    public BluetoothDevice device;
    public String name;
    public String address;
    public int rssi;
    public boolean isBonded;
    public List<ParcelUuid> uuids;

    public ExtendedBluetoothDevice(ScanResult result) {
        ScanRecord record = result.getScanRecord();
        device = result.getDevice();
        // The advertised name wins; the device's own name is the fallback, which also covers a
        // result with no scan record.
        name = record != null && record.getDeviceName() != null ? record.getDeviceName() : device.getName();
        address = device.getAddress();
        rssi = result.getRssi();
        isBonded = device.getBondState() == BluetoothDevice.BOND_BONDED;
        uuids = record == null ? null : record.getServiceUuids();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ExtendedBluetoothDevice && address.equals(((ExtendedBluetoothDevice) o).address);
    }

    @Override
    public int hashCode() {
        return address.hashCode();
    }
}
