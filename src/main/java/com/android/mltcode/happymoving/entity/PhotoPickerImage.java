package com.android.mltcode.happymoving.entity;

import java.io.Serializable;

/**
 * A picture of the phone's gallery as the picker lists it: its file path, name and time taken.
 */
public class PhotoPickerImage implements Serializable {

    public String path;
    public String name;
    public long time;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
        this.name = name;
        this.time = time;
    }
}
