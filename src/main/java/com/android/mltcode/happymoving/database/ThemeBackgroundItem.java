package com.android.mltcode.happymoving.database;

import org.litepal.crud.DataSupport;

/**
 * The picture file chosen as a dial's background, per theme id (key) and band MAC.
 */
public class ThemeBackgroundItem extends DataSupport {
    private long id;
    private String key;
    private String value;
    private String mac;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }
}
