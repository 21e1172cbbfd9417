/*
 * Stores settings in a private SharedPreferences file named ble_sputil through one lazily created
 * instance. That instance is built from BLEService's context on the first Global() call, so that
 * context must be available by then. Every write commits synchronously before returning. putObject
 * stores any Serializable value as a Base64 string of its Java serialization and getObject
 * reverses it, so both must use the same key and compatible class versions.
 */
package com.android.mltcode.blecorelib.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.android.mltcode.blecorelib.imp.BLEService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class SPUtils {
    public static final String KEY_BRACELET_CODE = "key_bracelet_code";

    private SharedPreferences sharedPreferences;
    private static SPUtils mSettings;

    public static SPUtils Global() {
        if (null == mSettings) {
            mSettings = new SPUtils(BLEService.getContext());
        }
        return mSettings;
    }

    protected SPUtils(Context context) {
        sharedPreferences = context.getSharedPreferences("ble_sputil",
                Context.MODE_PRIVATE);
    }

    public void remove(String name) {
        // commit writes to disk on the calling thread; its success flag is dropped here and in the
        // other setters.
        sharedPreferences.edit().remove(name).commit();
    }

    public void clear() {
        sharedPreferences.edit().clear().commit();
    }

    public void putInt(String name, int value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(name, value);
        editor.commit();
    }

    public int getInt(String name, int defaultValue) {
        return sharedPreferences.getInt(name, defaultValue);
    }

    public void putLong(String name, long value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong(name, value);
        editor.commit();
    }

    public long getLong(String name, long defaultValue) {
        return sharedPreferences.getLong(name, defaultValue);
    }

    public void putFloat(String name, float value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putFloat(name, value);
        editor.commit();
    }

    public float getFloat(String name, float defaultValue) {
        return sharedPreferences.getFloat(name, defaultValue);
    }

    public void putBoolean(String name, boolean value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean(name, value);
        editor.commit();
    }

    public boolean getBoolean(String name, boolean defaultValue) {
        return sharedPreferences.getBoolean(name, defaultValue);
    }

    public void putString(String name, String value) {
        SharedPreferences.Editor editor = sharedPreferences.edit();
        // Passing null as value removes the key, as SharedPreferences treats it.
        editor.putString(name, value);
        editor.commit();
    }

    public String getString(String name, String defaultValue) {
        return sharedPreferences.getString(name, defaultValue);
    }

    public <T> boolean putObject(String key, T obj) {
        // A null object removes the key, so a later getObject returns null.
        if (obj == null) {
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.remove(key);
            return editor.commit();
        }

        String objBase64 = null;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(baos);
            // A value that is not Serializable throws NotSerializableException here, and any
            // stored value is left untouched.
            oos.writeObject(obj);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        // Base64.DEFAULT may insert line breaks; getObject decodes with the same flag, which
        // accepts them.
        objBase64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));

        try {
            baos.close();
            oos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(key, objBase64);
        return editor.commit();
    }

    public <T> T getObject(String key) {
        try {
            T obj = null;
            // A missing key reads as the empty default and yields null, as does any decoding or
            // deserialisation error caught below.
            String objBase64 = sharedPreferences.getString(key, "");
            if (objBase64 == null || objBase64.equals("")) {
                return null;
            }
            byte[] base64Bytes = Base64.decode(objBase64.getBytes(), Base64.DEFAULT);

            ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
            ObjectInputStream ois = new ObjectInputStream(bais);
            // The cast is unchecked, so a stored object of another type is not caught here; it
            // fails with ClassCastException where the caller assigns the result.
            obj = (T) ois.readObject();
            bais.close();
            ois.close();
            return obj;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
    }
}
