/*
 * Holds the band's background picture values plus one static instance that any caller can read or
 * replace; getSetBackgroundStatusBytes takes the same four values as 16-bit fields.
 */
package com.android.mltcode.blecorelib.bean;

/**
 * The band's background picture size, support and status (0x1A).
 */
public class BackgroundBean {
    private int width;
    private int height;
    private int supportValue;
    private int statusValue;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getSupportValue() {
        return supportValue;
    }

    public void setSupportValue(int supportValue) {
        this.supportValue = supportValue;
    }

    public int getStatusValue() {
        return statusValue;
    }

    public void setStatusValue(int statusValue) {
        this.statusValue = statusValue;
    }

    /**
     * Null until setInstance is called; setInstance stores the given reference as it is, and null
     * clears it.
     */
    private static BackgroundBean instance;

    public static BackgroundBean getInstance() {
        return instance;
    }

    public static void setInstance(BackgroundBean bean) {
        instance = bean;
    }
}
