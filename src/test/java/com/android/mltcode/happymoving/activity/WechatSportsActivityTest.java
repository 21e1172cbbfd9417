package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.mltcode.happymoving.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class WechatSportsActivityTest {

    @Test
    public void showsTheCodeAsAReadableQrCode() throws Exception {
        String code = "http://localhost/wechat/C0FFEE000001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatSportsActivity.class)
                .putExtra("extra_code", code);
        WechatSportsActivity activity = Robolectric.buildActivity(WechatSportsActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.qrcode_iv);
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }
}
