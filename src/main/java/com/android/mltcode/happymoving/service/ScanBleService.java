/*
 * Turns the results of a background Bluetooth LE scan into a connection to a device. The service
 * is started with an intent that carries the platform's scan-result extras. onStartCommand stops
 * the background scan and, when no error code is present, takes the first reported device, keeps
 * it in device and asks BraceletManager to connect to it. On API 26 and later the service runs in
 * the foreground with a bare notification.
 */
package com.android.mltcode.happymoving.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.util.List;

public class ScanBleService extends Service {


    private final String TAG = "ScanBleService";
    private BluetoothDevice device;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        DebugLogger.d(TAG, "receive ScanBleService onCreate");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            String channelId = "112";
            String channelName = TAG;
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
            notificationManager.createNotificationChannel(mChannel);

            Notification notification = new NotificationCompat.Builder(getApplicationContext(), "112").build();
            // Channel 112 and notification id 110 belong to this service and are separate from
            // MainService's 111 and 1.
            startForeground(110, notification);
        }

        // device is still null in a fresh instance, so this call does not connect; connections
        // start from onStartCommand.
        connectBle();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLogger.d(TAG, "receive ScanBleService onStartCommand");
        if (intent == null || intent.getAction() == null) {
            // A null intent or a missing action, as on a sticky restart, leads to no connection
            // attempt.
            return super.onStartCommand(intent, flags, startId);
        }
        // The background scan is stopped whether or not the intent carries any results.
        Scanner.getInstance().stopBackgroundScan();

        // -1 is the fallback when the intent has no error code, and results are read only in that
        // case.
        int errorCode = intent.getIntExtra("android.bluetooth.le.extra.ERROR_CODE", -1);
        intent.getIntExtra("android.bluetooth.le.extra.CALLBACK_TYPE", -1);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && errorCode == -1) {
            List<ScanResult> scanResults = (List<ScanResult>) intent.getSerializableExtra("android.bluetooth.le.extra.LIST_SCAN_RESULT");
            if (scanResults != null) {
                // only the first scan result is used
                for (ScanResult result : scanResults) {
                    device = result.getDevice();
                    connectBle();
                    DebugLogger.i(TAG, "device address " + device.getAddress());
                    break;
                }
            }
        }

        // The default Service return value asks the system to restart the service after it is
        // killed, which is why a null intent is handled above.
        return super.onStartCommand(intent, flags, startId);
    }
    private void connectBle() {
        // Does nothing until a scan result has set device.
        if (device != null) {
            BraceletManager.getManager().connect(device);
            DebugLogger.i(TAG, "connect device " + device.getAddress());
        }
    }
}
