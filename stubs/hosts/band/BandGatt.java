/*
 * Builds a fake LE peer from Robolectric shadows. The constructor names the remote device and
 * intercepts its GATT connections. Each connection installs the service, wraps the app's callback
 * so every characteristic write is also posted to Band, and posts the connection notice. Band's
 * outgoing pieces go through main-looper posts to notifyValue, which drops them unless the GATT is
 * connected and not closed. advertise builds a scan record from the name and the FBA0 UUID.
 */
package band;

import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.le.BluetoothLeScanner;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothGatt;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.UUID;

/**
 * Stand-in: the wristband on the air, over Robolectric's Bluetooth shadows. It advertises its
 * name and service UUID 0xFBA0 to the LE scans, offers its service (FBA1 and FBA3 notify, FBA2
 * write) on each GATT connection, hands the app's writes to Band and sends Band's answers as
 * notifications of FBA1, one main-looper message each, as the radio would.
 */
public class BandGatt {
    private static final String BASE = "-E966-1000-8000-BEF9C223DF6A";
    public static final UUID SERVICE = UUID.fromString("C2E6FBA0" + BASE);
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public final Band band;
    public final BluetoothDevice device;
    private final Handler radio = new Handler(Looper.getMainLooper());
    private BluetoothGatt gatt;
    private BluetoothGattCallback app;
    private BluetoothGattCharacteristic notify;

    public BandGatt(Band band, String address) {
        this.band = band;
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        ShadowBluetoothDevice shadow = Shadow.extract(device);
        shadow.setName(band.name);
        shadow.setGattConnectionInterceptor(this::connected);
        band.setOut(value -> radio.post(() -> notifyValue(value)));
    }

    private static BluetoothGattCharacteristic characteristic(String id, int properties) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(UUID.fromString(id + BASE),
                properties, BluetoothGattCharacteristic.PERMISSION_WRITE);
        if ((properties & BluetoothGattCharacteristic.PROPERTY_NOTIFY) != 0) {
            c.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE));
        }
        return c;
    }

    private void connected(BluetoothGatt gatt) {
        this.gatt = gatt;
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        notify = characteristic("C2E6FBA1", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        BluetoothGattCharacteristic wrn = characteristic("C2E6FBA3", BluetoothGattCharacteristic.PROPERTY_NOTIFY);
        service.addCharacteristic(notify);
        service.addCharacteristic(characteristic("C2E6FBA2", BluetoothGattCharacteristic.PROPERTY_WRITE
                | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE));
        service.addCharacteristic(wrn);
        shadow.addDiscoverableService(service);
        shadow.allowCharacteristicNotification(notify);
        shadow.allowCharacteristicNotification(wrn);
        app = shadow.getGattCallback();
        shadow.setGattCallback(new BluetoothGattCallback() {
            @Override
            public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
                app.onConnectionStateChange(g, status, newState);
            }

            @Override
            public void onServicesDiscovered(BluetoothGatt g, int status) {
                app.onServicesDiscovered(g, status);
            }

            @Override
            public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
                app.onDescriptorWrite(g, d, status);
            }

            @Override
            public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
                byte[] value = c.getValue();
                radio.post(() -> band.write(value));
                app.onCharacteristicWrite(g, c, status);
            }

            @Override
            public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c, byte[] value) {
                app.onCharacteristicChanged(g, c, value);
            }
        });
        radio.post(() -> shadow.notifyConnection(device.getAddress()));
    }

    private void notifyValue(byte[] value) {
        ShadowBluetoothGatt shadow = gatt == null ? null : Shadow.extract(gatt);
        // Notifications go straight to the app's callback without checking that the app wrote the
        // CCCD descriptor, whereas a GATT server under the Bluetooth standard notifies only a
        // client that has enabled notifications in that descriptor.
        if (shadow != null && shadow.isConnected() && !shadow.isClosed()) {
            notify.setValue(value);
            shadow.getGattCallback().onCharacteristicChanged(gatt, notify, value);
        }
    }

    /** the band goes out of range */
    public void dropLink() {
        ShadowBluetoothGatt shadow = Shadow.extract(gatt);
        shadow.notifyDisconnection(device.getAddress());
    }

    /**
     * One advertisement: to every active scan callback, and as a scan-result intent to every
     * PendingIntent scan whose filter matches.
     */
    public void advertise(Context context, int rssi) throws PendingIntent.CanceledException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        byte[] name = band.name.getBytes(StandardCharsets.UTF_8);
        b.write(name.length + 1);
        b.write(0x09);
        b.write(name, 0, name.length);
        b.write(3);
        b.write(0x03);
        b.write(0xA0);
        b.write(0xFB);
        ScanResult result = new ScanResult(device, ScanRecord.parseFromBytes(b.toByteArray()), rssi, 0);
        BluetoothLeScanner scanner = BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner();
        ShadowBluetoothLeScanner shadow = Shadow.extract(scanner);
        for (ScanCallback callback : new ArrayList<>(shadow.getScanCallbacks())) {
            callback.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result);
        }
        for (ShadowBluetoothLeScanner.ScanParams params : new ArrayList<>(shadow.getActiveScans())) {
            if (params.pendingIntent() != null && (params.scanFilters() == null
                    || params.scanFilters().isEmpty() || params.scanFilters().get(0).matches(result))) {
                Intent fill = new Intent().putParcelableArrayListExtra(BluetoothLeScanner.EXTRA_LIST_SCAN_RESULT,
                        new ArrayList<>(Collections.singletonList(result)));
                params.pendingIntent().send(context, 0, fill);
            }
        }
    }
}
