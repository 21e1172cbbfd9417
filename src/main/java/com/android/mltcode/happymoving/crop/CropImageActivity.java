/*
 * Decodes the picture from the intent's data Uri, halving its resolution until it fits MAX_SIZE,
 * and optionally trims it to a centred square. The result is kept in mCropped for display and
 * saving. Save writes mCropped as PNG to the EXTRA_OUTPUT Uri and returns that Uri. Any
 * IOException while loading or saving goes through fail, which returns the error and finishes the
 * screen.
 */
package com.android.mltcode.happymoving.crop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The crop screen opened by Crop: shows the cropped part of the picture; save writes it to the
 * output Uri (RESULT_OK), back leaves without a result, and a picture that can't be read or
 * written ends with Crop.RESULT_ERROR.
 */
public class CropImageActivity extends BaseActivity {
    /** longest side the picture is decoded at */
    private static final int MAX_SIZE = 1024;
    /**
     * Stays null when decoding fails; fail has then already called finish.
     */
    private Bitmap mCropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        initTitleBar(R.string.crop__edit);
        TextView tvSave = (TextView) findViewById(R.id.menu_btn);
        tvSave.setText(R.string.save);
        tvSave.setVisibility(View.VISIBLE);
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveOutput();
            }
        });
        try {
            Bitmap bitmap = decode(getIntent().getData());
            if (getIntent().getBooleanExtra(Crop.EXTRA_SQUARE, false)) {
                // Example: an 800 x 600 picture gives side 600, x offset (800 - 600) / 2 = 100 and
                // y offset 0.
                int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
                bitmap = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2,
                        (bitmap.getHeight() - side) / 2, side, side);
            }
            mCropped = bitmap;
            ((ImageView) findViewById(R.id.crop_iv)).setImageBitmap(mCropped);
        } catch (IOException e) {
            fail(e);
        }
    }

    private Bitmap decode(Uri source) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try (InputStream in = getContentResolver().openInputStream(source)) {
            // This first pass only fills outWidth and outHeight; no pixels are allocated.
            BitmapFactory.decodeStream(in, null, options);
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side divided by it is at most MAX_SIZE. For
        // 4000 x 3000, 4000 and 2000 are too large but 4000 / 4 = 1000 fits, so the picture is
        // decoded at 1000 x 750.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_SIZE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap;
        // The stream is opened again because the bounds pass consumed the first one.
        try (InputStream in = getContentResolver().openInputStream(source)) {
            bitmap = BitmapFactory.decodeStream(in, null, options);
        }
        if (bitmap == null) {
            throw new IOException("Not a picture: " + source);
        }
        return bitmap;
    }

    private void saveOutput() {
        Uri output = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = getContentResolver().openOutputStream(output)) {
            mCropped.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            fail(e);
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra(MediaStore.EXTRA_OUTPUT, output));
        finish();
    }

    private void fail(Throwable error) {
        setResult(Crop.RESULT_ERROR, new Intent().putExtra(Crop.EXTRA_ERROR, error));
        finish();
    }
}
