/*
 * Tests the image compressor under Robolectric with native graphics. compress() starts a job whose
 * listener marks onStart and stores the resulting File or Throwable in a one-slot array, then
 * pumps the main looper until that slot fills. One test encodes a 3000x2000 red PNG and checks the
 * output's bounds and size; the other feeds text saved as .jpg and expects the error callback.
 */
package com.android.mltcode.happymoving.utils.luban;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Looper;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LubanTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Written by whichever callback fires: a File on success, a Throwable on error. Null means no
     * result yet, which is what the polling loop checks.
     */
    private final Object[] result = new Object[1];
    private boolean started;

    private void compress(String path) throws Exception {
        Luban.get(context).load(path).setCompressListener(new OnCompressListener() {
            @Override
            public void onStart() {
                started = true;
            }

            @Override
            public void onSuccess(File file) {
                result[0] = file;
            }

            @Override
            public void onError(Throwable e) {
                result[0] = e;
            }
        }).launch();
        // Polls at most 500 times with 10 ms sleeps, about five seconds. Each pass idles the main
        // looper, because Robolectric runs tasks queued there only when the test does, so a
        // callback posted to the main thread can only land here.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(started);
        assertNotNull("a callback on the main thread", result[0]);
    }

    @Test
    public void largePictureIsScaledToMaxSideAndShrunk() throws Exception {
        Bitmap big = Bitmap.createBitmap(3000, 2000, Bitmap.Config.ARGB_8888);
        big.eraseColor(Color.RED);
        File in = new File(context.getCacheDir(), "big.png");
        try (FileOutputStream out = new FileOutputStream(in)) {
            big.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        compress(in.getPath());

        File file = (File) result[0];
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), options);
        assertEquals(Luban.MAX_SIDE, options.outWidth);
        // 853 is the height expected once the 3:2 picture is scaled so that its longer side equals
        // MAX_SIDE.
        assertEquals(853, options.outHeight);
        assertTrue(file.length() < in.length());
    }

    @Test
    public void notAPictureGivesError() throws Exception {
        File in = new File(context.getCacheDir(), "text.jpg");
        try (FileOutputStream out = new FileOutputStream(in)) {
            // Text bytes under a .jpg name, so the compressor has to fail on decoding rather than
            // go by the extension.
            out.write("no picture".getBytes());
        }
        compress(in.getPath());
        assertTrue(result[0] instanceof Throwable);
    }
}
