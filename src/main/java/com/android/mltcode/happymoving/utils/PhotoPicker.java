// placeholder until #11
package com.android.mltcode.happymoving.utils;

import android.app.Activity;

import java.util.ArrayList;

public class PhotoPicker {
    public static PhotoPicker create() {
        return new PhotoPicker();
    }

    public PhotoPicker showCamera(boolean show) {
        return this;
    }

    public PhotoPicker single() {
        return this;
    }

    public PhotoPicker multi() {
        return this;
    }

    public PhotoPicker count(int count) {
        return this;
    }

    public PhotoPicker origin(ArrayList<String> selected) {
        return this;
    }

    public void start(Activity activity, int requestCode) {
    }
}
