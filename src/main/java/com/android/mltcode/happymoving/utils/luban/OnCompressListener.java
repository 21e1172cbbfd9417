package com.android.mltcode.happymoving.utils.luban;

import java.io.File;

/**
 * Luban's callbacks, all on the main thread.
 */
public interface OnCompressListener {

    void onStart();

    void onSuccess(File file);

    void onError(Throwable e);
}
