/*
 * Keeps one BluetoothGatt link to the band and runs queued Commands strictly one after another on
 * the main-thread handler. writeCmd adds work to the queue, next starts it only when the link is
 * idle and CmdSender exists, and each GATT callback finishes the current operation through done,
 * which posts next again. Long writes loop between writePiece and onCharacteristicWrite until all
 * bytes are out. Every disconnect closes the link and empties the queue, and only a disconnect the
 * user did not request triggers reconnect.
 */
package com.android.mltcode.blecorelib.imp;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.bracelet.d3.CmdSender;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import org.greenrobot.eventbus.EventBus;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The band's link over BluetoothGatt. It runs one GATT operation at a time, in order; writes
 * longer than one ATT packet go out in pieces of 20 bytes. Once the band's service is found it
 * builds the CmdSender and posts Connected. A lost link is reconnected unless the user asked for
 * the disconnect or unbound the band (UserDisconnectedFlag).
 */
public class BLEService extends CmdHandler implements Device {
    private static final String TAG = "BLEService";
    /**
     * The standard Client Characteristic Configuration descriptor; writing
     * ENABLE_NOTIFICATION_VALUE to it makes the band send notifications.
     */
    private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
    /**
     * 20 bytes is the payload of one write at the default ATT MTU of 23 bytes, less the 3-byte
     * header.
     */
    private static final int PIECE = 20;
    /** set by an unbind: no reconnect until the user picks a band again */
    public static boolean UserDisconnectedFlag;
    private static Context context;

    /**
     * next, run and every later piece of a write run on this main-looper handler, so operations
     * start on one thread only.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Guarded by synchronized(queue), together with current, because writeCmd can be called from
     * any thread.
     */
    private final LinkedList<Operation> queue = new LinkedList<>();
    /** subscriptions: every notification of the characteristic goes to its callback */
    private final Map<UUID, Operation> notifies = new ConcurrentHashMap<>();
    /**
     * The operation in flight; while it is non-null next starts nothing, which is what keeps GATT
     * operations one at a time.
     */
    private Operation current;
    private BluetoothDevice device;
    private BluetoothGatt gatt;
    private boolean userDisconnect;

    private static class Operation {
        final Command command;
        final Command.Callback callback;
        /**
         * Bytes of command.data already given to the stack; writePiece moves it forward and
         * onCharacteristicWrite compares it with the length.
         */
        int sent;

        Operation(Command command, Command.Callback callback) {
            this.command = command;
            this.callback = callback;
        }
    }

    public BLEService(Context context, CmdCallback callbacks) {
        super(callbacks);
        BLEService.context = context.getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    /**
     * Closes any earlier link first, which drops its queue, subscriptions and CmdSender.
     * autoConnect false asks for a direct connection.
     */
    public void connect(BluetoothDevice device) {
        close();
        this.device = device;
        userDisconnect = false;
        gatt = device.connectGatt(context, false, gattCallback);
    }

    @Override
    public void disconnect() {
        userDisconnect = true;
        if (gatt != null) {
            gatt.disconnect();
        }
    }

    @Override
    public void writeCmd(Command command) {
        writeCmd(null, command);
    }

    @Override
    public void writeCmd(Command.Callback callback, Command command) {
        synchronized (queue) {
            queue.add(new Operation(command, callback));
        }
        handler.post(this::next);
    }

    /**
     * Clearing cmdSender here is what makes BraceletManager.isConnected false and stops next from
     * starting work.
     */
    private void close() {
        synchronized (queue) {
            queue.clear();
            notifies.clear();
            current = null;
        }
        cmdSender = null;
        if (gatt != null) {
            gatt.close();
            gatt = null;
        }
    }

    /**
     * current is set before any delay, so a command with delay 200 holds the queue for 200 ms
     * before it runs and nothing else can start in that time.
     */
    private void next() {
        final Operation operation;
        synchronized (queue) {
            if (current != null || queue.isEmpty() || cmdSender == null) {
                return;
            }
            operation = current = queue.poll();
        }
        if (operation.command.delay > 0) {
            handler.postDelayed(() -> run(operation), operation.command.delay);
        } else {
            run(operation);
        }
    }

    /**
     * A missing gatt, service or characteristic, or a start the stack refuses, ends the operation
     * through done(false), so the callback hears of it and the queue keeps moving.
     */
    private void run(Operation operation) {
        Command command = operation.command;
        BluetoothGattService service = gatt == null ? null : gatt.getService(command.serviceUUID);
        BluetoothGattCharacteristic characteristic = service == null ? null
                : service.getCharacteristic(command.characteristicUUID);
        boolean started = false;
        if (characteristic != null) {
            if (command.type == Command.CommandType.ENABLE_NOTIFY) {
                // Registered before the descriptor write, so notifications that arrive right after
                // enabling already reach this callback.
                notifies.put(command.characteristicUUID, operation);
                BluetoothGattDescriptor cccd = characteristic.getDescriptor(CCCD);
                if (gatt.setCharacteristicNotification(characteristic, true) && cccd != null) {
                    cccd.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    started = gatt.writeDescriptor(cccd);
                }
            } else {
                characteristic.setWriteType(command.type == Command.CommandType.WRITE_NO_RESPONSE
                        ? BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE
                        : BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
                started = writePiece(operation, characteristic);
            }
        }
        if (!started) {
            DebugLogger.e(TAG, "cannot run " + command.tag);
            done(operation, false);
        }
    }

    /**
     * Example: 45 bytes go out as the pieces 0–20, 20–40 and 40–45, with sent becoming 20, 40 and
     * then 45. Empty data still sends one empty write.
     */
    private boolean writePiece(Operation operation, BluetoothGattCharacteristic characteristic) {
        byte[] data = operation.command.data;
        int end = Math.min(data.length, operation.sent + PIECE);
        characteristic.setValue(Arrays.copyOfRange(data, operation.sent, end));
        operation.sent = end;
        return gatt.writeCharacteristic(characteristic);
    }

    /**
     * A completion for an operation that is no longer current, for example after close cleared it,
     * is ignored, so no callback runs twice.
     */
    private void done(Operation operation, boolean success) {
        synchronized (queue) {
            if (current != operation) {
                return;
            }
            current = null;
        }
        if (operation.callback != null) {
            if (success) {
                operation.callback.success(this, operation.command, null);
            } else {
                operation.callback.error(this, operation.command, "gatt operation failed");
            }
        }
        // The next command is posted rather than called directly, so it starts on the handler
        // thread and not inside a GATT callback.
        handler.post(this::next);
    }

    private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {
        @Override
        public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
            // Drops callbacks from a BluetoothGatt that was already replaced or closed.
            if (g != gatt) {
                return;
            }
            // A connect that reports a status other than success is not acted on here.
            if (newState == BluetoothProfile.STATE_CONNECTED && status == BluetoothGatt.GATT_SUCCESS) {
                if (!g.discoverServices()) {
                    EventBus.getDefault().post(new EvenMessage.BLEConnect.Error());
                }
            } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
                close();
                if (userDisconnect) {
                    EventBus.getDefault().post(new EvenMessage.BLEConnect.Disconnected());
                } else {
                    EventBus.getDefault().post(new EvenMessage.BLEConnect.LinkLoss());
                    reconnect();
                }
            }
        }

        @Override
        public void onServicesDiscovered(BluetoothGatt g, int status) {
            if (status != BluetoothGatt.GATT_SUCCESS) {
                EventBus.getDefault().post(new EvenMessage.BLEConnect.Error());
            } else if (g.getService(CmdSender.SERVICE_UUID) == null) {
                EventBus.getDefault().post(new EvenMessage.BLEConnect.NotSupported());
                disconnect();
            } else {
                // Created only once the band's service is present; this is what lets the commands
                // already waiting in the queue start.
                cmdSender = new CmdSender(BLEService.this);
                EventBus.getDefault().post(new EvenMessage.BLEConnect.Connected());
                handler.post(BLEService.this::next);
            }
        }

        @Override
        public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic,
                                          int status) {
            Operation operation = current;
            if (operation == null) {
                return;
            }
            // The next piece is sent only after the previous write is acknowledged with success; a
            // failed piece ends the whole write at once.
            if (status == BluetoothGatt.GATT_SUCCESS && operation.sent < operation.command.data.length) {
                handler.post(() -> {
                    if (!writePiece(operation, characteristic)) {
                        done(operation, false);
                    }
                });
            } else {
                done(operation, status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
            // Finishes an ENABLE_NOTIFY operation: subscribing counts as done only when the
            // descriptor write completes.
            Operation operation = current;
            if (operation != null) {
                done(operation, status == BluetoothGatt.GATT_SUCCESS);
            }
        }

        @Override
        public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic characteristic) {
            // Notifications are matched to their subscription by characteristic UUID, and there is
            // one subscription per characteristic.
            Operation operation = notifies.get(characteristic.getUuid());
            if (operation != null && operation.callback != null) {
                operation.callback.success(BLEService.this, operation.command, characteristic);
            }
        }
    };

    /**
     * From Android 8 the band is looked for by a scan that starts ScanBleService when it shows
     * up again; before, the link waits for it with autoConnect.
     */
    private void reconnect() {
        // An unbind or a link with no known device stops any reconnect.
        if (UserDisconnectedFlag || device == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            Scanner.getInstance().startBackgroundScan(context, device.getAddress());
        } else {
            // Replacing gatt makes this new link's callbacks pass the g != gatt check.
            gatt = device.connectGatt(context, true, gattCallback);
        }
    }
}
