/*
 * Runs Bluetooth LE scans through one shared instance. startScan replaces any running foreground
 * scan, wraps each result in an ExtendedBluetoothDevice and passes only those the filter accepts
 * to the listener; it reports STARTED, and stopScan reports STOPPED. The background scan is
 * separate: it matches one address and delivers results through a PendingIntent to the app's
 * service, so it needs no live callback. stopBackgroundScan ends it with that same intent.
 */
package com.android.mltcode.blecorelib.scanner;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanFilter;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * LE scans: one with a filter and a listener for the bind screen, and one (Android 8 on) that
 * looks for a known band while the app may sleep and hands what it finds to the app's
 * ScanBleService.
 */
public class Scanner {
    private static Scanner instance;
    private ScanCallback callback;
    private OnScannerDeviceListener listener;
    private PendingIntent pendingIntent;

    public static synchronized Scanner getInstance() {
        if (instance == null) {
            instance = new Scanner();
        }
        return instance;
    }

    private static BluetoothLeScanner getScanner() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Null when there is no adapter or Bluetooth is off; each caller checks for null before
        // scanning or stopping.
        return adapter == null || !adapter.isEnabled() ? null : adapter.getBluetoothLeScanner();
    }

    public void startScan(final BluetoothDeviceFilter filter, final OnScannerDeviceListener listener) {
        // Ends the previous scan first, so its listener gets STOPPED before the new one starts;
        // only one foreground scan runs at a time.
        stopScan();
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            listener.onScanFailure("Bluetooth is off");
            return;
        }
        this.listener = listener;
        callback = new ScanCallback() {
            @Override
            public void onScanResult(int callbackType, ScanResult result) {
                ExtendedBluetoothDevice device = new ExtendedBluetoothDevice(result);
                // A null filter passes every device.
                if (filter == null || filter.accept(device)) {
                    listener.onScanResult(device);
                }
            }

            @Override
            public void onScanFailed(int errorCode) {
                listener.onScanFailure("scan failed: " + errorCode);
            }
        };
        scanner.startScan(callback);
        listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.STARTED);
    }

    public void stopScan() {
        BluetoothLeScanner scanner = getScanner();
        if (callback != null && scanner != null) {
            scanner.stopScan(callback);
        }
        // The callback is dropped even when Bluetooth is already off, so STOPPED is still reported
        // and a later startScan begins fresh.
        if (callback != null) {
            callback = null;
            listener.onScannerStatus(OnScannerDeviceListener.ScannerStatus.STOPPED);
        }
    }

    /**
     * Looks for the band with this address; the system starts the app's ScanBleService with the
     * result.
     */
    public void startBackgroundScan(Context context, String address) {
        BluetoothLeScanner scanner = getScanner();
        if (scanner == null) {
            return;
        }
        Intent intent = new Intent("com.android.mltcode.blecorelib.SCAN_RESULT")
                .setClassName(context, context.getPackageName() + ".service.ScanBleService");
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls yield the same
        // PendingIntent, and stopBackgroundScan later passes that intent to stopScan. FLAG_MUTABLE
        // lets the system add the scan results to the intent.
        pendingIntent = PendingIntent.getForegroundService(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);
        scanner.startScan(Collections.singletonList(new ScanFilter.Builder().setDeviceAddress(address).build()),
                new ScanSettings.Builder().build(), pendingIntent);
    }

    public void stopBackgroundScan() {
        BluetoothLeScanner scanner = getScanner();
        if (pendingIntent != null && scanner != null) {
            scanner.stopScan(pendingIntent);
        }
        pendingIntent = null;
    }
}
