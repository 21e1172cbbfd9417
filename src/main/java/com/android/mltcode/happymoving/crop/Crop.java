// placeholder until #14
package com.android.mltcode.happymoving.crop;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class Crop {
    public static Crop of(Uri source, Uri destination) {
        return new Crop();
    }

    public Crop asSquare() {
        return this;
    }

    public void start(Activity activity) {
    }

    public static Uri getOutput(Intent result) {
        return null;
    }

    public static Throwable getError(Intent result) {
        return null;
    }
}
