// placeholder until #11
package com.android.mltcode.happymoving.entity;

import java.io.Serializable;

public class PhotoPickerImage implements Serializable {
    public String path;

    public PhotoPickerImage(String path, String name, long time) {
        this.path = path;
    }
}
