/*
 * Each instance is a one-shot builder. get picks the cache folder, load and setCompressListener
 * set the source and the callbacks, and launch starts a new thread that runs compress. Compression
 * first reads only the size, picks a power-of-two sample size, decodes, then scales to the limit
 * if the picture is still too large. Output names are the current time in milliseconds, so the
 * folder gains a file per call.
 */
package com.android.mltcode.happymoving.utils.luban;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Compresses a picture for upload: it is scaled down so that its longer side is at most
 * MAX_SIDE pixels and written as a JPEG into the app's cache folder "luban". The work runs on a
 * worker thread; the listener is called on the main thread.
 */
public class Luban {
    static final int MAX_SIDE = 1280;
    /**
     * JPEG quality on the 0 to 100 scale.
     */
    private static final int QUALITY = 60;

    private final File cacheDir;
    /**
     * Main-looper handler, so the callbacks reach the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String path;
    private OnCompressListener listener;

    private Luban(File cacheDir) {
        this.cacheDir = cacheDir;
    }

    public static Luban get(Context context) {
        return new Luban(new File(context.getCacheDir(), "luban"));
    }

    public Luban load(String path) {
        this.path = path;
        return this;
    }

    public Luban setCompressListener(OnCompressListener listener) {
        this.listener = listener;
        return this;
    }

    public void launch() {
        // onStart runs on the calling thread, before the worker starts.
        if (listener != null) {
            listener.onStart();
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any Exception from compress reaches onError; an Error such as running out of
                    // memory is not caught here.
                    final File file = compress();
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(file);
                        }
                    });
                } catch (final Exception e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onError(e);
                        }
                    });
                }
            }
        }).start();
    }

    /**
     * With no listener the result is dropped, but the file has still been written.
     */
    private void post(Runnable runnable) {
        if (listener != null) {
            handler.post(runnable);
        }
    }

    private File compress() throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // A bounds-only decode of something that is not a picture leaves the size unset, so it
        // fails here.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not a picture: " + path);
        }
        int longer = Math.max(options.outWidth, options.outHeight);
        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        // Doubles while halving again stays at or above the limit, e.g. 5000: 2500 ≥ 1280 gives 2,
        // and 1250 < 1280 stops, so decoding gives 2500. With 2000, 1000 < 1280 keeps 1.
        while (longer / (options.inSampleSize * 2) >= MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("cannot decode " + path);
        }
        // Capped at 1, so small pictures are never enlarged; e.g. 2500 gives 1280/2500 = 0.512, so
        // 1280.
        float scale = Math.min(1f, (float) MAX_SIDE / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
                    Math.round(bitmap.getHeight() * scale), true);
            // The larger bitmap is freed at once, before the file is written.
            bitmap.recycle();
            bitmap = scaled;
        }
        cacheDir.mkdirs();
        File file = new File(cacheDir, System.currentTimeMillis() + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
        } finally {
            // Runs whether or not the write succeeds; the file is returned only when no exception
            // was thrown.
            bitmap.recycle();
        }
        return file;
    }
}
