/*
 * Turns the text in the extra_code extra into a QR image. onCreate reads the extra and, if it is
 * non-empty, passes it to createQrCode, which encodes it with ZXing and paints the module matrix
 * into a bitmap for qrcode_iv.
 */
package com.android.mltcode.happymoving.activity;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.mltcode.happymoving.BaseActivity;
import com.android.mltcode.happymoving.R;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

/**
 * Shows the band's WeChat sports QR code, drawn from the "extra_code" text (the wxqrcode).
 */
public class WechatSportsActivity extends BaseActivity {

    private static final int QR_SIZE = 400;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_sports);
        initTitleBar(R.string.wechat_sports);
        String code = getIntent().getStringExtra("extra_code");
        // With a null or empty code no encoding is tried and the image view keeps what the layout
        // gives it.
        if (!TextUtils.isEmpty(code)) {
            ((ImageView) findViewById(R.id.qrcode_iv)).setImageBitmap(createQrCode(code));
        }
    }

    private static Bitmap createQrCode(String text) {
        try {
            BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
            int width = matrix.getWidth();
            int height = matrix.getHeight();
            int[] pixels = new int[width * height];
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    // Row-major fill: module (x, y) goes to index y * width + x, dark modules
                    // black and light ones white.
                    pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        } catch (WriterException e) {
            e.printStackTrace();
            // On an encoding failure the caller gets null and passes it straight on to
            // setImageBitmap.
            return null;
        }
    }
}
