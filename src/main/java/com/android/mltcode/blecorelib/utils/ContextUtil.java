/*
 * Groups static helpers for Bluetooth and plain value conversion. A fixed list of Chinese weather
 * descriptions, filled once when the class loads, turns a description into its numeric position.
 * Other helpers read the local Bluetooth address after switching the adapter on, give the current
 * UTC offset in whole hours, parse integers with a fallback, and remove the bond with a paired
 * device found by its address. Apart from that list no state is kept, and the methods do not
 * depend on one another.
 */
package com.android.mltcode.blecorelib.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Set;
import java.util.TimeZone;

public class ContextUtil {
    private static final String TAG = "ContextUtil";
    /**
     * Position in this list is the weather code returned by getWeatherIndex, so inserting,
     * removing or reordering entries shifts the code of every later entry.
     */
    private static ArrayList<String> weatherList = new ArrayList<>();

    static {
        weatherList.add("晴");
        weatherList.add("晴间多云");
        weatherList.add("阴");
        weatherList.add("多云");
        weatherList.add("多云转阴");
        weatherList.add("阴转多云");
        weatherList.add("以晴为主");
        weatherList.add("小雨");
        weatherList.add("大雨");
        weatherList.add("阵雨");
        weatherList.add("可能有暴风雨");
        weatherList.add("小雪");
        weatherList.add("中雪");
        weatherList.add("大雪");
        weatherList.add("雪雨");
        weatherList.add("雪");
        weatherList.add("雨");
        weatherList.add("小雨转晴");
        weatherList.add("小雨转多云");
        weatherList.add("小雨转阴");
        weatherList.add("阴转小雨");
        weatherList.add("多云转小雨");
        weatherList.add("晴转小雨");
        weatherList.add("雾");
        weatherList.add("雷阵雨");
        weatherList.add("雷阵雨转多云");
        weatherList.add("多云转雷阵雨");
        weatherList.add("阴转雷阵雨");
        weatherList.add("雷阵雨转阴");
        weatherList.add("阵雨转雷阵雨");
        weatherList.add("中雨转雷阵雨");
        weatherList.add("雷阵雨转中雨");
        weatherList.add("雷阵雨转小雨");
        weatherList.add("雷阵雨转阵雨");
        weatherList.add("暴雨转雷阵雨");
        weatherList.add("大雨转暴雨");
        weatherList.add("大雨转多云");
        weatherList.add("大雨转小到中雨");
        weatherList.add("大雨转中雨");
        weatherList.add("大雨转大到暴雨");
        weatherList.add("大雨转阵雨");
        weatherList.add("暴雨转中到大雨");
        weatherList.add("中雨转中到大雨");
        weatherList.add("中到大雨转阵雨");
        weatherList.add("中到大雨转暴雨");
        weatherList.add("中到大雨转多云");
        weatherList.add("中到大雨");
        weatherList.add("中到大雨转中雨");
        weatherList.add("多云转中到大雨");
        weatherList.add("中到大雨转小雨");
        weatherList.add("暴雨转中到大雨");
        weatherList.add("暴雨转阵雨");
        weatherList.add("暴雨转大雨");
        weatherList.add("暴雨转中雨");
        weatherList.add("暴雨转多云");
        weatherList.add("暴雨");
        weatherList.add("暴雨转小到中雨");
    }

    /**
     * Turns Bluetooth on if it is off, then blocks and polls every 100 ms. The loop exits once
     * the state is STATE_ON, or after 3 seconds. If enable() returns false or the adapter is not on
     * by then, the address is read with the adapter still off.
     */
    public static String getLocalMacAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (!adapter.isEnabled()) {
            if (adapter.enable()) {
                // 等待蓝牙完全打开
                int tries = 0;
                while ((adapter.getState() == BluetoothAdapter.STATE_TURNING_ON
                        || adapter.getState() != BluetoothAdapter.STATE_ON) && tries++ < 30) {
                    try {
                        Thread.sleep(100);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return adapter.getAddress();
    }

    public static int getTimeZoneHour() {
        TimeZone tz = TimeZone.getDefault();
        // getOffset includes any daylight saving in force right now, and integer division
        // truncates toward zero, so +5:30 (19,800,000 ms) gives 5 and -3:30 gives -3.
        return tz.getOffset(System.currentTimeMillis()) / 1000 / 60 / 60;
    }

    public static int getWeatherIndex(String value) {
        // Returns -1 for an unknown or null string; a description listed twice, such as 暴雨转中到大雨,
        // maps to its first position.
        return weatherList.indexOf(value);
    }

    public static int toInt(String text, int def) {
        try {
            // A null, empty, space-padded or out-of-range text makes Integer.valueOf throw
            // NumberFormatException and yields def, while "-7" gives -7.
            return Integer.valueOf(text);
        } catch (NumberFormatException e) {
        }

        return def;
    }

    /*删除已经绑定过的设备*/
    public static void removeBond(String deviceMac) {
        // Returns quietly, doing nothing, when no address is given or Bluetooth is off.
        if (TextUtils.isEmpty(deviceMac) || !BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            return;
        }
        BluetoothDevice device = null;
        Set<BluetoothDevice> bondedDevices = BluetoothAdapter.getDefaultAdapter().getBondedDevices();
        for (BluetoothDevice item : bondedDevices) {
            // The address match is an exact, case-sensitive comparison, and the first bonded
            // device that matches is used.
            if (deviceMac.equals(item.getAddress())) {
                device = item;
                break;
            }
        }

        if (device != null) {
            try {
                // The removal method is looked up by name through reflection. Lookup or invocation
                // failures are only printed, so the caller gets no sign whether the bond was
                // removed, and an unknown address does nothing.
                Method removeBond = device.getClass().getMethod("removeBond");
                removeBond.invoke(device);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

}
