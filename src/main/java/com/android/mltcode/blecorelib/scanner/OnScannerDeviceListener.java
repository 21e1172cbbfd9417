package com.android.mltcode.blecorelib.scanner;

/**
 * Told of the devices a scan finds and of the scan's state.
 */
public interface OnScannerDeviceListener {
    enum ScannerStatus {
        STARTED, STOPPED
    }

    void onScanResult(ExtendedBluetoothDevice device);

    void onScannerStatus(ScannerStatus status);

    void onScanFailure(String error);
}
