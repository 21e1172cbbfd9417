/*
 * Checks two screens that pass band details on. WechatSportsActivity must draw the text it gets in
 * extra_code as an image that decodes back to the same text. TmallActivity must put the last
 * connected MAC stored in Settings onto the clipboard when its copy row is clicked. Each test
 * builds its activity with Robolectric and reads the result from the view or the system clipboard.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The screens that hand the band to another service: the WeChat sports QR code, the MAC to copy. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class BandShareScreensTest {

    @Test
    public void wechatSportsShowsTheCodeAsAReadableQrCode() throws Exception {
        String code = "http://localhost/wechat/C0FFEE000001";
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WechatSportsActivity.class)
                .putExtra("extra_code", code);
        WechatSportsActivity activity = Robolectric.buildActivity(WechatSportsActivity.class, intent).setup().get();
        ImageView view = activity.findViewById(R.id.qrcode_iv);
        // The cast assumes the view holds a BitmapDrawable. Its ARGB pixels are copied row by row,
        // with the stride equal to the width, into a luminance source for the ZXing reader.
        Bitmap bitmap = ((BitmapDrawable) view.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
        // Decoding instead of comparing pixels ties the check to the encoded text, not to the
        // image's size or layout.
        assertEquals(code, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText());
    }

    @Test
    public void tmallCopiesTheBandMac() {
        // The MAC goes under the key that holds the last connected band, and the clipboard must
        // then hold exactly this string.
        Settings.bracelet().putString("key_latst_connected_mac", "C0:FF:EE:00:00:01");
        TmallActivity activity = Robolectric.buildActivity(TmallActivity.class).setup().get();
        activity.findViewById(R.id.copy_tv).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("C0:FF:EE:00:00:01", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }
}
