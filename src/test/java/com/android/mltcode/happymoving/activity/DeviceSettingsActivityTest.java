/*
 * Exercises DeviceSettingsActivity and the screens it starts (CountryListActivity,
 * WechatSportsActivity and OtaActivity) against a local ApiServer and a Band reached through
 * BandGatt at a fixed MAC. setUp connects and binds the band through BraceletManager, then writes
 * the last connected MAC, name and code into Settings. Each test opens the screen, clicks rows and
 * dialogs, then checks the bytes the band received, the Settings cache, the server state seen
 * through UserBean, and the LitePal records. run() advances the main looper with real sleeps in
 * between, and most waits poll it a bounded number of times. bindOnServer, offerFirmware and
 * transfer chain the server bind, the firmware offer and the OtaActivity transfer for the later
 * tests.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.StepRowItem;
import com.android.mltcode.happymoving.database.ThemeBackgroundItem;
import com.android.mltcode.happymoving.entity.CountryBean;
import com.android.mltcode.happymoving.entity.DeviceModelBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.notice.NotificationService;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;
import com.weigan.loopview.LoopView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.sun.net.httpserver.HttpServer;

import api.ApiServer;
import band.Band;
import band.BandGatt;
import users.UserStore;

/**
 * The band settings hub with the band and API stand-ins: a bound band, a logged-in demo user.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class DeviceSettingsActivityTest {
    private static final String MAC = "C0:FF:EE:00:00:01";
    private Application app;
    private ApiServer server;
    private Band band;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + server.port());
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The static manager is set to null by reflection before init below, so a manager from an
        // earlier test is not kept.
        Field field = BraceletManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        field.set(null, null);
        BLEService.UserDisconnectedFlag = false;
        BraceletManager.init(app);
        band = new Band();
        // This is the starting firmware, and the code and update tests compare against it.
        band.firmware = "1.1.0.2";
        BandGatt air = new BandGatt(band, MAC);
        // The steps run in order: connect, run the looper, initCommands, bindDevice, then run
        // again. The same order brings the band to bonded in
        // openedWhileConnectingTheBondLiftsTheMask.
        BraceletManager.getManager().connect(MAC);
        run();
        BraceletManager.getManager().getCmdSender().initCommands();
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
        // No bind screen runs here, so the keys that a bound band leaves in Settings are written
        // by hand.
        Settings.bracelet().putString("key_latst_connected_mac", MAC);
        Settings.bracelet().putString("key_latst_connected_name", band.name);
        Settings.bracelet().putString("key_bracelet_code", "D3");
    }

    @After
    public void tearDown() {
        server.close();
        // Static user, update and activity state outlives each test, so it is reset here.
        UserStore.clear();
        UserBean.getInstance().destroy();
        SoftwareManager.reSet();
        ActivityCollector.activities.clear();
    }

    /** a few seconds of the main looper, letting the API stand-in answer meanwhile */
    private void run() throws InterruptedException {
        // Three 1 s looper steps give about 3 s of virtual time, each followed by 50 ms of real
        // sleep for the server thread. A loop of up to 100 run() calls therefore allows about 300
        // s of virtual time.
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(50);
        }
    }

    private DeviceSettingsActivity open() throws InterruptedException {
        DeviceSettingsActivity activity = Robolectric.buildActivity(DeviceSettingsActivity.class).setup().get();
        run();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void clickInLatestDialog(int id) {
        // Uses whichever dialog showed last, so the caller must have just opened the one it means.
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(id).performClick();
    }

    @Test
    public void openingReadsTheBandSettingsIntoTheCache() throws Exception {
        DeviceSettingsActivity activity = open();
        assertEquals(app.getString(R.string.connected), text(activity, R.id.connect_status_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.mask_v).getVisibility());
        // These are the values read back on opening: a target of 8000, a long-sit duration of 60,
        // an all-day heart-rate interval of 30 and an alarm value of 150.
        assertEquals(8000, Settings.bracelet().getInt("key_target", 0));
        assertEquals("8000", text(activity, R.id.target_tv));
        assertEquals(60, ((Longsit) Settings.bracelet().getObject("key_longsit")).getDuration());
        assertEquals(30, Settings.bracelet().getInt("key_alldayheartrate_duration", 0));
        assertEquals(150, Settings.bracelet().getInt("key_heartratealarm_value", 0));
        assertNotNull(Settings.bracelet().getObject("key_msg_switch"));
        assertNotNull(Settings.bracelet().getObject("key_notremind"));
    }

    @Test
    public void openedWhileConnectingTheBondLiftsTheMask() throws Exception {
        // Disconnecting first makes the screen open while the band is not bonded, so the mask and
        // the connecting text show until the bind completes.
        BraceletManager.getManager().disconnect();
        run();
        DeviceSettingsActivity activity = open();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.mask_v).getVisibility());
        assertEquals(app.getString(R.string.connecting1), text(activity, R.id.connect_status_tv));
        BraceletManager.getManager().connect(MAC);
        run();
        assertTrue(BraceletManager.getManager().isConnected());
        BraceletManager.getManager().getCmdSender().initCommands();
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
        assertTrue(BraceletManager.getManager().isBonded());
        assertEquals(View.GONE, activity.findViewById(R.id.mask_v).getVisibility());
        assertEquals(app.getString(R.string.connected), text(activity, R.id.connect_status_tv));
        assertEquals(MAC, text(activity, R.id.mac_version));
    }

    @Test
    public void raiseToWakeGoalUnitsAndHourModeReachTheBand() throws Exception {
        DeviceSettingsActivity activity = open();
        // Four changes in a row: handup_rl, the goal (picker position 11, expected to read 12000),
        // gyzhi_rl and the hour mode.
        activity.findViewById(R.id.handup_rl).performClick();
        activity.findViewById(R.id.target_rl).performClick();
        ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(11);
        clickInLatestDialog(R.id.dialog_ok_btn);
        activity.findViewById(R.id.gyzhi_rl).performClick();
        activity.findViewById(R.id.hour_mode_rl).performClick();
        run();
        // The expected arrays pin the exact payload the band holds under each setting id after the
        // clicks.
        assertArrayEquals(new byte[]{3}, band.setting(0x08));
        assertArrayEquals(new byte[]{(byte) 0xE0, 0x2E, 0, 0}, band.setting(0x01));
        assertEquals("12000", text(activity, R.id.target_tv));
        assertArrayEquals(new byte[]{1}, band.setting(0x13));
        assertArrayEquals(new byte[]{0}, band.setting(0x0E));
        assertEquals(app.getString(R.string.hour_mode_12), text(activity, R.id.hour_mode_name_tv));
        // The 12-hour choice is also cached in Settings, not only sent to the band.
        assertTrue(Settings.bracelet().getBoolean("key_is12hour", false));
    }

    @Test
    public void findBandSendsItsFrame() throws Exception {
        DeviceSettingsActivity activity = open();
        activity.findViewById(R.id.find_band_tv).performClick();
        run();
        // One click must send exactly one find frame.
        assertEquals(1, band.finds);
        assertEquals(app.getString(R.string.band_vibrate_10s),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_msg)).getText().toString());
    }

    @Test
    public void choosingACityPushesItsWeatherToTheBand() throws Exception {
        File db = app.getDatabasePath("weather_city.db");
        // Waits up to 2 s (100 × 20 ms) until weather_city.db in the databases folder is at least
        // as long as the asset, so the city lists come from a complete file.
        for (int i = 0; i < 100 && db.length() < app.getAssets().open("weather_city.db").available(); i++) {
            Thread.sleep(20);
        }
        DeviceSettingsActivity activity = open();
        activity.findViewById(R.id.weather_rl).performClick();
        // The row starts the chooser for a result, and the test then runs that chooser itself from
        // the same intent.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class, chooser).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        // pick matches English names, so "China" opens its cities and "Beijing" ends the choice.
        pick(listView, "China");
        pick(listView, "Beijing");
        assertTrue(list.isFinishing());
        assertEquals("北京", ((CountryBean) Settings.bracelet().getObject("key_weather_city")).namech);
        // The chooser's result is handed to the settings screen by hand, and only after this does
        // the screen show Beijing.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        run();
        assertEquals("Beijing", text(activity, R.id.weather_city_tv));
        // A second chooser from the same intent shows the stored city and filters on the typed
        // text. "hang" leaves one entry, Shanghai.
        CountryListActivity search = Robolectric.buildActivity(CountryListActivity.class, chooser).setup().get();
        assertEquals(app.getString(R.string.current_city) + "Beijing", text(search, R.id.selected_tv));
        ((TextView) search.findViewById(R.id.find_city_edt)).setText("hang");
        ListView found = search.findViewById(R.id.listview);
        assertEquals(1, found.getAdapter().getCount());
        pick(found, "Shanghai");
        assertEquals("上海", ((CountryBean) Settings.bracelet().getObject("key_weather_city")).namech);
        byte[] weather = band.setting(0x28);
        assertNotNull(weather);
        assertEquals(3, weather[0]);
        assertEquals(75, weather[1]);
        assertEquals(3, weather[3]);
        byte[] city = "北京".getBytes(StandardCharsets.UTF_8);
        // No result was handed back after the Shanghai pick, so the payload the band holds still
        // ends with the UTF-8 name stored for Beijing.
        assertArrayEquals(city, Arrays.copyOfRange(weather, weather.length - city.length, weather.length));
    }

    @Test
    public void aCityWithoutAnEnglishNameIsListedToo() throws Exception {
        File db = app.getDatabasePath("weather_city.db");
        for (int i = 0; i < 100 && db.length() < app.getAssets().open("weather_city.db").available(); i++) {
            Thread.sleep(20);
        }
        // A row with an empty English name is inserted straight into the City table. The list must
        // still count it, although pick could never match it by name.
        SQLiteDatabase cities = SQLiteDatabase.openDatabase(db.getPath(), null, SQLiteDatabase.OPEN_READWRITE);
        cities.execSQL("insert into City(countryid, namech, nameen) values(1, '天津', '')");
        cities.close();
        CountryListActivity list = Robolectric.buildActivity(CountryListActivity.class).setup().get();
        ListView listView = list.findViewById(R.id.listview);
        pick(listView, "China");
        assertEquals(5, listView.getAdapter().getCount());
    }

    @Test
    public void weatherAnsweredAfterTheBandHasGoneIsDropped() throws Exception {
        // The request is made while connected, but the link is dropped before the looper runs, so
        // the answer arrives with no band to write to.
        DeviceSettingsActivity.getWeather("北京");
        BraceletManager.getManager().disconnect();
        run();
        assertFalse(BraceletManager.getManager().isConnected());
        assertNull(band.setting(0x28));
    }

    private static void pick(ListView listView, String name) {
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (name.equals(((CountryBean) listView.getAdapter().getItem(i)).nameen)) {
                // The view passed is null and the id equals the position. Items are matched on
                // nameen only.
                listView.performItemClick(null, i, i);
                return;
            }
        }
        // Fails the test and names the missing entry, instead of silently clicking nothing.
        throw new AssertionError(name + " not listed");
    }

    @Test
    public void factoryResetDropsTheBandAndClearsItsRecords() throws Exception {
        DeviceSettingsActivity activity = open();
        // A theme row for this MAC and a step row give the reset records to clear. The goal is
        // raised to 12000 first so that its return to 8000 can be seen.
        ThemeBackgroundItem theme = new ThemeBackgroundItem();
        theme.setKey("1");
        theme.setMac(MAC);
        theme.save();
        new StepRowItem().save();
        activity.findViewById(R.id.target_rl).performClick();
        ((LoopView) ShadowDialog.getLatestDialog().findViewById(R.id.loopView)).setCurrentPosition(11);
        clickInLatestDialog(R.id.dialog_ok_btn);
        run();
        assertEquals("12000", text(activity, R.id.target_tv));
        activity.findViewById(R.id.factory_rl).performClick();
        clickInLatestDialog(R.id.dialog_ok_btn);
        run();
        assertFalse("the band took the reset and dropped the link", BraceletManager.getManager().isConnected());
        assertTrue(DataSupport.findAll(ThemeBackgroundItem.class).isEmpty());
        assertTrue(DataSupport.findAll(StepRowItem.class).isEmpty());
        // back on the air, the band reads as new: its settings are the defaults again
        BraceletManager.getManager().connect(MAC);
        run();
        BraceletManager.getManager().getCmdSender().initCommands();
        assertEquals("8000", text(open(), R.id.target_tv));
    }

    @Test
    public void factoryResetConfirmedOnceTheBandHasGoneKeepsTheRecords() throws Exception {
        DeviceSettingsActivity activity = open();
        new StepRowItem().save();
        activity.findViewById(R.id.factory_rl).performClick();
        BraceletManager.getManager().disconnect();
        run();
        clickInLatestDialog(R.id.dialog_ok_btn);
        // With the band gone, confirming only closes the dialog, and the step row saved above is
        // kept.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(DataSupport.findAll(StepRowItem.class).isEmpty());
    }

    /** the demo user logged in, with the band bound on the server */
    private void bindOnServer() throws Exception {
        UserStore.User demo = UserStore.find("13800138000");
        UserBean.getInstance().sn = demo.sn;
        // A one-slot holder the anonymous callback can write to: the result on success or the
        // ServerError on failure. Polling ends when either one lands.
        final Object[] bound = new Object[1];
        NetWorkManager.getInstance().bindDevice(String.valueOf(demo.userId), MAC, band.name, "D3", new RequestCallback() {
            public void onSuccess(Object result) {
                bound[0] = result;
            }

            public void onFail(ServerError e) {
                bound[0] = e;
            }
        });
        // Makes up to 100 run() calls and stops as soon as the callback has fired.
        for (int i = 0; i < 100 && bound[0] == null; i++) run();
        App.getAPP().getUserDetailInfo();
        // UserBean learns of the bind only from the reloaded user details, so the serial for MAC
        // is polled until it appears.
        for (int i = 0; i < 100 && UserBean.getInstance().getBandDeviceSN(MAC).isEmpty(); i++) run();
        assertFalse(UserBean.getInstance().getBandDeviceSN(MAC).isEmpty());
    }

    @Test
    public void wechatSportsShowsTheQrCodeTheServerGives() throws Exception {
        bindOnServer();
        DeviceSettingsActivity activity = open();
        activity.findViewById(R.id.wechat_sports_tv).performClick();
        Intent started = null;
        // The code is fetched from the server first, so the started activity is polled up to 20
        // times.
        for (int i = 0; i < 20 && started == null; i++) {
            run();
            started = shadowOf(activity).getNextStartedActivity();
        }
        // The expected code is the ApiServer's URL plus /wechat/ plus the band's serial. It is
        // also cached under key_wechat_sports.
        String code = "http://localhost:" + server.port() + "/wechat/C0FFEE000001";
        assertEquals(WechatSportsActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(code, started.getStringExtra("extra_code"));
        assertEquals(code, Settings.bracelet().getString("key_wechat_sports", ""));
    }

    /** the band's firmware against the model's WeChat minimum, part by part */
    @Test
    public void wechatSportsWithAStoredCodeWantsTheModelsFirmware() throws Exception {
        bindOnServer();
        DeviceSettingsActivity activity = open();
        activity.findViewById(R.id.wechat_sports_tv).performClick();
        // A first click fetches and stores the code. The user details are then reloaded until
        // UserBean holds the code for MAC, so the next click takes the stored-code path.
        for (int i = 0; i < 20 && shadowOf(activity).getNextStartedActivity() == null; i++) run();
        App.getAPP().getUserDetailInfo();
        for (int i = 0; i < 100 && UserBean.getInstance().getBandDeviceWechatCode(MAC).isEmpty(); i++) run();
        // 1.0.2 against the seed's 100 (1.0.0)
        activity.findViewById(R.id.wechat_sports_tv).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(WechatSportsActivity.class.getName(), started.getComponent().getClassName());
        // 1.0.12 against a minimum raised to 110 (1.1.0)
        DeviceModelBean model = UserBean.getInstance().deviceSortList.get(0).list.get(0);
        model.suportwechatversion = "110";
        band.firmware = "1.1.0.12";
        // The bind is sent again, as setUp does after setting the firmware, so the changed version
        // is in place for the next check.
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
        activity.findViewById(R.id.wechat_sports_tv).performClick();
        // The firmware is below the raised minimum, so nothing starts and the too-old toast shows
        // instead.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(app.getString(R.string.ota_is_too_old), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unbindClearsTheBandOnBothSidesAndReturnsHome() throws Exception {
        bindOnServer();
        DeviceSettingsActivity activity = open();
        activity.findViewById(R.id.unbind_rl).performClick();
        clickInLatestDialog(R.id.dialog_ok_btn);
        // Polls until the server side is gone, which shows as an empty serial for MAC in UserBean.
        for (int i = 0; i < 100 && !UserBean.getInstance().getBandDeviceSN(MAC).isEmpty(); i++) run();
        assertFalse(band.bound);
        assertFalse(BraceletManager.getManager().isConnected());
        assertTrue("the server dropped the band", UserBean.getInstance().getBandDeviceSN(MAC).isEmpty());
        assertEquals("", Settings.bracelet().getString("key_latst_connected_mac", ""));
        assertTrue(activity.isFinishing());
        assertFalse("the progress closes", ShadowDialog.getLatestDialog().isShowing());
    }

    /** App's firmware check, run until its offer shows */
    private void offerFirmware() throws InterruptedException {
        App.getAPP().checkFirmware();
        // Polled up to 20 times until any dialog shows, and that dialog is taken as the offer.
        for (int i = 0; i < 20 && ShadowDialog.getLatestDialog() == null; i++) run();
    }

    @Test
    public void newerFirmwareIsDownloadedOfferedAndTransferred() throws Exception {
        open();
        offerFirmware();
        clickInLatestDialog(R.id.dialog_ok_btn);
        // OK on the offer starts OtaActivity through the application. fileType 1 is compared byte
        // for byte, without decrypting.
        transfer(shadowOf(app).getNextStartedActivity(), 1);
    }

    @Test
    public void uiPackFromItsRowIsDecodedForTheBand() throws Exception {
        band.firmware = "1.1.0.3";
        band.uiVersion = "0.0.0";
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        DeviceSettingsActivity activity = open();
        offerFirmware();
        clickInLatestDialog(R.id.dialog_cancel_btn);
        activity.findViewById(R.id.ui_update_rl).performClick();
        clickInLatestDialog(R.id.dialog_ok_btn);
        // fileType 2 makes transfer expect the decrypted bytes on the band.
        transfer(shadowOf(app).getNextStartedActivity(), 2);
    }

    @Test
    public void firmwareWhoseDownloadBrokeOffIsDownloadedAgainWhole() throws Exception {
        open();
        // a first download of the newest firmware (the API stand-in's 1103 for D3) breaks off midway
        HttpServer cut = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        CountDownLatch sent = new CountDownLatch(1);
        cut.createContext("/", ex -> {
            // Announces 1000 bytes, writes only 100, and leaves the exchange open until stop(0)
            // below, so the download gets a cut-off body.
            ex.sendResponseHeaders(200, 1000);
            ex.getResponseBody().write(new byte[100]);
            ex.getResponseBody().flush();
            sent.countDown();
        });
        cut.start();
        try {
            // packtype and downLoadFirmware are private, so the first download is started by
            // reflection with the cut server's URL and version 1103.
            Field packtype = App.class.getDeclaredField("packtype");
            packtype.setAccessible(true);
            packtype.set(App.getAPP(), "D3");
            Method download = App.class.getDeclaredMethod("downLoadFirmware", String.class, String.class, boolean.class);
            download.setAccessible(true);
            download.invoke(App.getAPP(), "http://localhost:" + cut.getAddress().getPort() + "/OTA_D3_1103.bin", "1103", false);
            // Waits up to 10 s of real time for the partial body to be sent before the server is
            // stopped.
            assertTrue(sent.await(10, TimeUnit.SECONDS));
            run();
        } finally {
            cut.stop(0);
        }
        run();
        offerFirmware();
        clickInLatestDialog(R.id.dialog_ok_btn);
        transfer(shadowOf(app).getNextStartedActivity(), 1);
        // The band must hold the ApiServer's whole file, not the 100-byte part left by the cut
        // download.
        try (InputStream served = new URL("http://localhost:" + server.port() + "/files/OTA_D3_1103.bin").openStream()) {
            assertArrayEquals(served.readAllBytes(), band.file);
        }
    }

    @Test
    public void firmwareFileGoneBeforeTheTransferEndsAsAFailedUpdate() throws Exception {
        open();
        offerFirmware();
        clickInLatestDialog(R.id.dialog_ok_btn);
        Intent ota = shadowOf(app).getNextStartedActivity();
        // The downloaded file is deleted before OtaActivity starts, so the transfer has nothing to
        // read.
        assertTrue(new File(ota.getStringExtra("filePath")).delete());
        ActivityController<OtaActivity> controller = Robolectric.buildActivity(OtaActivity.class, ota).setup();
        run();
        assertEquals(app.getString(R.string.update_fail), text(controller.get(), R.id.status_tv));
        assertTrue(controller.get().isFinishing());
        // Nothing reached the band, and notices to it are on again once the screen is destroyed.
        assertNull(band.file);
        controller.pause().stop().destroy();
        assertTrue(NotificationService.isReceiveNotice);
    }

    /** OtaActivity sends the offered file; the band takes it only with its pack CRC intact */
    private void transfer(Intent ota, int fileType) throws Exception {
        assertEquals(fileType, ota.getIntExtra("fileType", 0));
        // The file is read before the transfer starts, so it can be compared with what the band
        // receives.
        byte[] file = Files.readAllBytes(new File(ota.getStringExtra("filePath")).toPath());
        ActivityController<OtaActivity> controller = Robolectric.buildActivity(OtaActivity.class, ota).setup();
        // Notices are off while OtaActivity holds the link, and they are on again after the
        // controller destroys it.
        assertFalse("no notices to the band meanwhile", NotificationService.isReceiveNotice);
        // Polled until the band holds a file, then one more run() lets the screen reach its final
        // status.
        for (int i = 0; i < 20 && band.file == null; i++) run();
        run();
        assertArrayEquals(fileType == 2 ? OtaActivity.decrypt(file) : file, band.file);
        assertEquals(app.getString(R.string.update_succ), text(controller.get(), R.id.status_tv));
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertTrue(NotificationService.isReceiveNotice);
    }
}
