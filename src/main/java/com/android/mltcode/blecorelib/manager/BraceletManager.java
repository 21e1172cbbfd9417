/*
 * Gives the app one shared entry point to the band. The constructor wraps the CmdCallback
 * interface in a dynamic proxy, so every answer from BLEService goes first through received, where
 * the manager records bond and battery state or reacts to a few events. dispatch then passes the
 * answer to the objects registered by method name. Connection state is read from BLEService, and
 * bonded is cleared on each connect.
 */
package com.android.mltcode.blecorelib.manager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.cmd.CmdSend;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.utils.DebugLogger;
import com.android.mltcode.blecorelib.utils.SoundUtil;

import org.greenrobot.eventbus.EventBus;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The app's way to the band: connects it, hands out the command sender, and passes each answer
 * of the band (a CmdCallback call) to every object registered under that method's name, calling
 * the object's public method of the same name. Bind results also go out on EventBus
 * (EvenMessage.BLEConnect.BindSucc), and a successful bind calls onBonded on the targets.
 */
public class BraceletManager {
    private static final String TAG = "BraceletManager";
    private static BraceletManager manager;
    private final Context context;
    private final BLEService bleService;
    private final Map<String, List<Object>> targets = new ConcurrentHashMap<>();
    private boolean bonded;
    private int battery;

    /**
     * Later calls do nothing, so the first context is kept for the whole process; getManager
     * returns null until this has run.
     */
    public static synchronized void init(Context context) {
        if (manager == null) {
            manager = new BraceletManager(context.getApplicationContext());
        }
    }

    public static BraceletManager getManager() {
        return manager;
    }

    private BraceletManager(Context context) {
        this.context = context;
        // Any CmdCallback method call becomes received(name, args). The handler returns null,
        // which only works because every CmdCallback method returns void.
        CmdCallback callbacks = (CmdCallback) Proxy.newProxyInstance(CmdCallback.class.getClassLoader(),
                new Class[]{CmdCallback.class}, (proxy, method, args) -> {
                    // Methods without parameters, such as onTakePhotoReceived, arrive with null
                    // args, which become an empty array so dispatch can compare argument counts.
                    received(method.getName(), args == null ? new Object[0] : args);
                    return null;
                });
        bleService = new BLEService(context, callbacks);
    }

    /**
     * The manager's own share of the band's answers, then the registered targets.
     */
    private void received(String name, Object[] args) {
        switch (name) {
            case "onBindReceived":
                bonded = args[0] == ResultMode.SUCCESS;
                EventBus.getDefault().post(new EvenMessage.BLEConnect.BindSucc((ResultMode) args[0],
                        (String) args[1], (String) args[2]));
                if (bonded) {
                    // Calls the zero-parameter onBonded of the objects registered under
                    // "onBonded", before the onBindReceived targets are called.
                    dispatch("onBonded");
                }
                break;
            case "onBatteryReceived":
                battery = (Integer) args[1];
                break;
            case "disConnectBle":
                disconnect();
                break;
            case "onFindPhoneReceived":
                try {
                    SoundUtil.getUtil(context).playFind();
                } catch (Exception e) {
                    DebugLogger.e(TAG, e);
                }
                break;
        }
        // Runs for every callback name, including the ones the manager handles above.
        dispatch(name, args);
    }

    /**
     * A method matches only by public name and parameter count. Only the first match found on each
     * target is invoked, so same-count overloads are ambiguous. An exception is logged and does
     * not stop the remaining targets.
     */
    private void dispatch(String name, Object... args) {
        List<Object> list = targets.get(name);
        if (list == null) {
            return;
        }
        for (Object target : list) {
            for (Method method : target.getClass().getMethods()) {
                if (method.getName().equals(name) && method.getParameterTypes().length == args.length) {
                    try {
                        method.invoke(target, args);
                    } catch (Exception e) {
                        DebugLogger.e(TAG, name, e);
                    }
                    break;
                }
            }
        }
    }

    public void addCallback(String methodName, Object target) {
        List<Object> list = targets.get(methodName);
        if (list == null) {
            // A copy-on-write list lets dispatch iterate while handlers add or remove themselves;
            // registering the same target twice has no effect.
            list = new CopyOnWriteArrayList<>();
            targets.put(methodName, list);
        }
        if (!list.contains(target)) {
            list.add(target);
        }
    }

    public void removeCallback(String methodName, Object target) {
        List<Object> list = targets.get(methodName);
        if (list != null) {
            list.remove(target);
        }
    }

    public void connect(BluetoothDevice device) {
        // Cleared so that isBonded stays false until the band accepts a bind on this new link.
        bonded = false;
        bleService.connect(device);
    }

    public void connect(String address) {
        connect(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address));
    }

    public void disconnect() {
        bleService.disconnect();
    }

    public boolean isConnected() {
        // True from the moment the band's service is found until the link closes, even before a
        // bind.
        return bleService.cmdSender != null;
    }

    /**
     * Bound on this link: the band accepted the bind since the last connect.
     */
    public boolean isBonded() {
        return bonded && isConnected();
    }

    /**
     * Null until the band's service is found on the link.
     */
    public CmdSend getCmdSender() {
        return bleService.cmdSender;
    }

    public BluetoothDevice getConnectedDevice() {
        return bleService.getDevice();
    }

    public String getDeviceAddress() {
        BluetoothDevice device = bleService.getDevice();
        return device == null ? null : device.getAddress();
    }

    public int getBattery() {
        return battery;
    }
}
