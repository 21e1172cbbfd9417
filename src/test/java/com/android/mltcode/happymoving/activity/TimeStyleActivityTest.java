/*
 * Robolectric tests of the watch-face theme screens against a simulated Bluetooth band and an API
 * server. setUp points the app at the API, stores the bracelet code "D3", grants Bluetooth
 * permissions, resets the BraceletManager singleton, connects to the band over a BandGatt, and
 * sends the init and bind commands, running the main looper after each step. The helpers open the
 * theme screen once its list has loaded, build a fresh grid cell, and walk the edit flow from
 * picker to crop. Tests chain screens by feeding the intent one activity started into
 * Robolectric.buildActivity and passing its result back with receiveResult.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.crop.Crop;
import com.android.mltcode.happymoving.crop.CropImageActivity;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.ThemeBackgroundItem;
import com.android.mltcode.happymoving.entity.DeviceModelBean;
import com.android.mltcode.happymoving.entity.DeviceSortBean;
import com.android.mltcode.happymoving.entity.ThemeBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.PictureUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import api.ApiServer;
import band.Band;
import band.BandGatt;

/**
 * The watch-face screens on a bound band stand-in, with the themes from the API stand-in
 * ("Classic" 1111100, "Sport" 1111111; the band shows every item and lets slot 0 take a picture).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TimeStyleActivityTest {
    /**
     * A new Band per test instance. Tests read its name and the file bytes it received.
     */
    private final Band band = new Band();
    private ApiServer server;

    /** takes the band's answer to readTimeStyle */
    public static class Reader {
        /**
         * Stays null until the band's answer to readTimeStyle has been delivered.
         */
        public List<TimeStyleItem> items;

        /**
         * The method name matches the "onTimeStyleReceived" string it is registered under with
         * addCallback.
         */
        public void onTimeStyleReceived(List<TimeStyleItem> items) {
            this.items = items;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = new ApiServer();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + server.port());
        // The stored code decides which theme list the screen asks for. The last test blanks it to
        // check the fallback.
        Settings.bracelet().putString("key_bracelet_code", "D3");
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The static manager field is set to null so that init builds a new manager, rather than
        // reusing one left connected to an earlier test's band.
        Field field = BraceletManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        field.set(null, null);
        BraceletManager.init(app);
        BandGatt air = new BandGatt(band, "C0:FF:EE:00:00:14");
        BraceletManager.getManager().connect(air.device.getAddress());
        // The connection has to finish before commands are queued, so the looper runs between
        // connect and initCommands, and again after the bind.
        run();
        BraceletManager.getManager().getCmdSender().initCommands();
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
    }

    @After
    public void tearDown() {
        server.close();
    }

    /** the main looper for a few seconds: frames to the band and its answers */
    private static void run() {
        // Four one-second steps, 4 s of simulated time, in which queued frames to the band and its
        // replies are handled.
        for (int i = 0; i < 4; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** the screen with the theme list from the API and the band's answers in */
    private static TimeStyleActivity open() throws InterruptedException {
        TimeStyleActivity activity = Robolectric.buildActivity(TimeStyleActivity.class).setup().get();
        GridView grid = activity.findViewById(R.id.gridview);
        long end = System.currentTimeMillis() + 10000;
        // The theme list arrives over HTTP off the main thread, so this polls in real time for up
        // to 10 s, idling the looper until the adapter is set.
        while (grid.getAdapter() == null) {
            assertTrue("no theme list", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // run() then lets the band's answers, such as the current theme and the background status,
        // reach the screen.
        run();
        return activity;
    }

    private static View item(Activity activity, int position) {
        GridView grid = activity.findViewById(R.id.gridview);
        // A null convertView makes the adapter build a new cell from its current state. Tests
        // therefore call item again after each change instead of keeping a view.
        return grid.getAdapter().getView(position, null, grid);
    }

    /** edit, then the picker's answer: the crop screen's request */
    private static ShadowActivity.IntentForResult pickAndCrop(CustomThemeActivity custom, File picture) {
        custom.findViewById(R.id.edit_btn).performClick();
        // The edit button must open PhotoPickerActivity for a result.
        ShadowActivity.IntentForResult picking = shadowOf(custom).getNextStartedActivityForResult();
        assertEquals(PhotoPickerActivity.class.getName(), picking.intent.getComponent().getClassName());
        ArrayList<String> picked = new ArrayList<>();
        picked.add(picture.getPath());
        // Simulates the picker answering with a "select_result" list that holds the single file
        // path.
        shadowOf(custom).receiveResult(picking.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", picked));
        // A successful pick must go straight on to the crop screen with Crop.REQUEST_CROP.
        ShadowActivity.IntentForResult cropping = shadowOf(custom).getNextStartedActivityForResult();
        assertEquals(Crop.REQUEST_CROP, cropping.requestCode);
        return cropping;
    }

    @Test
    public void themesLoadWithTheBandsCurrentOneMarked() throws Exception {
        TimeStyleActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Classic", ((ThemeBean) grid.getAdapter().getItem(0)).name);
        // Sport, item 1, is the theme the band reports as current.
        assertFalse(((ToggleButton) item(activity, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((ToggleButton) item(activity, 1).findViewById(R.id.checkbox)).isChecked());
        // the band's background status: slot 0 takes a picture
        assertEquals(View.VISIBLE, item(activity, 0).findViewById(R.id.edit_btn).getVisibility());
        assertEquals(View.GONE, item(activity, 1).findViewById(R.id.edit_btn).getVisibility());
    }

    @Test
    public void choosingAThemeSendsItsItemsToTheBand() throws Exception {
        TimeStyleActivity activity = open();
        // Tapping Classic sends its rule to the band, and run() lets the band apply it before the
        // marks are checked.
        item(activity, 0).performClick();
        run();
        assertTrue(((ToggleButton) item(activity, 0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((ToggleButton) item(activity, 1).findViewById(R.id.checkbox)).isChecked());

        Reader reader = new Reader();
        BraceletManager.getManager().addCallback("onTimeStyleReceived", reader);
        // Reads the band's items back directly to see what it stored, not only what the screen
        // shows.
        BraceletManager.getManager().getCmdSender().readTimeStyle();
        run();
        SwithMode[] modes = new SwithMode[7];
        for (int i = 0; i < 7; i++) modes[i] = reader.items.get(i).getMode();
        SwithMode on = SwithMode.ON, off = SwithMode.OFF;
        // Classic's rule 1111100 gives one mode per item: the five 1s are ON and the two trailing
        // 0s are OFF.
        assertArrayEquals(new SwithMode[]{on, on, on, on, on, off, off}, modes);
    }

    @Test
    public void themeTheServerGaveNoRuleIsNotChosen() throws Exception {
        TimeStyleActivity activity = open();
        GridView grid = activity.findViewById(R.id.gridview);
        ((ThemeBean) grid.getAdapter().getItem(0)).attrrule = "";
        item(activity, 0).performClick();
        // The edit button still opens the custom screen even though the selection did not change.
        item(activity, 0).findViewById(R.id.edit_btn).performClick();
        run();
        assertFalse(((ToggleButton) item(activity, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((ToggleButton) item(activity, 1).findViewById(R.id.checkbox)).isChecked());
        assertEquals(CustomThemeActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void onceTheBandHasGoneNeitherThemeNorBackgroundChanges() throws Exception {
        TimeStyleActivity themes = open();
        // The band is disconnected after the screen has loaded, so the cells still show the band's
        // earlier state.
        BraceletManager.getManager().disconnect();
        run();
        assertFalse(BraceletManager.getManager().isConnected());
        item(themes, 0).performClick();
        assertFalse(((ToggleButton) item(themes, 0).findViewById(R.id.checkbox)).isChecked());
        assertTrue(((ToggleButton) item(themes, 1).findViewById(R.id.checkbox)).isChecked());
        item(themes, 0).findViewById(R.id.edit_btn).performClick();
        CustomThemeActivity custom = Robolectric.buildActivity(CustomThemeActivity.class,
                shadowOf(themes).getNextStartedActivityForResult().intent).setup().get();
        // Reset and then menu must not finish the custom screen while no band is connected.
        custom.findViewById(R.id.reset_btn).performClick();
        custom.findViewById(R.id.menu_btn).performClick();
        assertFalse(custom.isFinishing());
    }

    @Test
    public void pickedPictureIsCroppedPackedSentAndShownForThatTheme() throws Exception {
        TimeStyleActivity themes = open();
        item(themes, 0).findViewById(R.id.edit_btn).performClick();
        ShadowActivity.IntentForResult edit = shadowOf(themes).getNextStartedActivityForResult();
        CustomThemeActivity custom = Robolectric.buildActivity(CustomThemeActivity.class, edit.intent).setup().get();

        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        // A 300×200 solid red picture saved as PNG, so any pixel of the result can be checked for
        // red.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowActivity.IntentForResult cropping = pickAndCrop(custom, picture);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        // The crop screen's menu button confirms the crop, and its result code and intent are
        // handed back to the custom screen.
        crop.findViewById(R.id.menu_btn).performClick();
        shadowOf(custom).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        // The custom screen's menu button starts OtaActivity, which sends the picture to the band.
        custom.findViewById(R.id.menu_btn).performClick();
        ShadowActivity.IntentForResult sending = shadowOf(custom).getNextStartedActivityForResult();
        OtaActivity ota = Robolectric.buildActivity(OtaActivity.class, sending.intent).setup().get();
        // run() gives the transfer time to finish; the send screen must then close with RESULT_OK.
        run();
        assertTrue(ota.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(ota).getResultCode());
        // the band took the packed picture: header, then 'B' 'M', 240 x 240, RGB565
        assertEquals(27 + 8 + 240 * 240 * 2, band.file.length);
        assertEquals((byte) 0xBC, band.file[0]);
        // Offset 27 is the first byte after the 27-byte header.
        assertEquals('B', band.file[27]);

        // Once the send result comes back, the custom screen finishes and the picture's row is
        // saved under key "1".
        shadowOf(custom).receiveResult(sending.intent, shadowOf(ota).getResultCode(), shadowOf(ota).getResultIntent());
        assertTrue(custom.isFinishing());
        List<ThemeBackgroundItem> rows = DataSupport.findAll(ThemeBackgroundItem.class);
        assertEquals("1", rows.get(0).getKey());
        // The theme screen gets the custom screen's result code with no data intent.
        shadowOf(themes).receiveResult(edit.intent, shadowOf(custom).getResultCode(), null);
        // shown on the screen it returns to, and on the screen opened again (status from the band)
        for (TimeStyleActivity screen : new TimeStyleActivity[]{themes, open()}) {
            Bitmap shown = ((BitmapDrawable) ((ImageView) item(screen, 0).findViewById(R.id.theme_iv)).getDrawable()).getBitmap();
            // The 300×200 source is shown as 200×200, and its centre pixel is still red.
            assertEquals(200, shown.getWidth());
            assertEquals(200, shown.getHeight());
            assertEquals(Color.RED, shown.getPixel(100, 100));
        }
    }

    @Test
    public void pictureThatIsNoPictureEndsTheCropWithItsError() throws Exception {
        TimeStyleActivity themes = open();
        item(themes, 0).findViewById(R.id.edit_btn).performClick();
        CustomThemeActivity custom = Robolectric.buildActivity(CustomThemeActivity.class,
                shadowOf(themes).getNextStartedActivityForResult().intent).setup().get();
        // Text saved under a .png name, so the name looks like a picture but the contents cannot
        // be decoded.
        File text = new File(RuntimeEnvironment.getApplication().getCacheDir(), "notes.png");
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        ShadowActivity.IntentForResult cropping = pickAndCrop(custom, text);
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropping.intent).setup().get();
        // The crop screen finishes while it is being set up, with Crop.RESULT_ERROR.
        assertTrue(crop.isFinishing());
        assertEquals(Crop.RESULT_ERROR, shadowOf(crop).getResultCode());
        shadowOf(custom).receiveResult(cropping.intent, Crop.RESULT_ERROR, shadowOf(crop).getResultIntent());
        // The toast names the failing file's path.
        assertTrue(ShadowToast.getTextOfLatestToast().contains(text.getPath()));
        custom.findViewById(R.id.menu_btn).performClick();
        // With no cropped picture, menu starts nothing.
        assertNull(shadowOf(custom).getNextStartedActivityForResult());
    }

    @Test
    public void resetTakesTheThemesOwnBackgroundBackOnTheBand() throws Exception {
        // A 20×20 picture is stored as theme key "1" for this band's MAC before the screen opens.
        // Its width of 20 tells it apart from anything else shown.
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "bg.png");
        Bitmap bitmap = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        PictureUtil.saveBitmap(bitmap, picture.getPath());
        ThemeBackgroundItem row = new ThemeBackgroundItem();
        row.setKey("1");
        row.setValue(picture.getPath());
        row.setMac(BraceletManager.getManager().getDeviceAddress());
        row.save();
        // The band is told its background status before the screen opens, so the screen reads it
        // along with the stored picture.
        BraceletManager.getManager().getCmdSender().setBackgroundStatus(240, 240, 1, 1);
        TimeStyleActivity themes = open();
        item(themes, 0).findViewById(R.id.edit_btn).performClick();
        CustomThemeActivity custom = Robolectric.buildActivity(CustomThemeActivity.class,
                shadowOf(themes).getNextStartedActivityForResult().intent).setup().get();
        // The custom screen starts by showing the stored 20-pixel-wide picture.
        assertEquals(20, ((BitmapDrawable) ((ImageView) custom.findViewById(R.id.theme_iv)).getDrawable()).getBitmap().getWidth());

        // Reset and then menu must finish the custom screen even though no new picture was picked.
        custom.findViewById(R.id.reset_btn).performClick();
        custom.findViewById(R.id.menu_btn).performClick();
        assertTrue(custom.isFinishing());
        for (TimeStyleActivity screen : new TimeStyleActivity[]{themes, open()}) {
            Drawable shown = ((ImageView) item(screen, 0).findViewById(R.id.theme_iv)).getDrawable();
            // Neither the returning screen nor a freshly opened one may still show the 20-wide
            // picture.
            assertFalse(shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 20);
        }
    }

    @Test
    public void withoutAStoredCodeTheThemesFollowTheBandsModel() throws Exception {
        // With no stored code, the code has to come from the last connected band's name. The
        // matching entry added to deviceSortList maps that name to D3.
        Settings.bracelet().putString("key_bracelet_code", "");
        Settings.bracelet().putString("key_latst_connected_name", band.name);
        DeviceModelBean model = new DeviceModelBean();
        model.bloothname = band.name;
        model.code = "D3";
        DeviceSortBean sort = new DeviceSortBean();
        sort.list.add(model);
        UserBean.getInstance().deviceSortList.add(sort);
        try {
            TimeStyleActivity activity = open();
            assertEquals(2, ((GridView) activity.findViewById(R.id.gridview)).getAdapter().getCount());
            // Opening the screen stores the code it found, "D3".
            assertEquals("D3", Settings.bracelet().getString("key_bracelet_code", ""));
        } finally {
            // UserBean is a shared singleton, so the added device list is cleared even if an
            // assertion fails.
            UserBean.getInstance().destroy();
        }
    }
}
