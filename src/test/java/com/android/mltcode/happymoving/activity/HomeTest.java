/*
 * Robolectric tests for the app's start-up routing, the privacy consent screen and MainActivity's
 * home screen, plus the service's reaction to an offline push, the city database copy, the update
 * check and download, and two custom views. The home screen is fed in three ways: rows stored in
 * the database before launch, a Band and BandGatt pair reached over Bluetooth, and record
 * callbacks called directly. Several tests reach servers started through HoinIOTTest, ApiServer
 * and PlatformServer and wait on conditions with HoinIOTTest.waitFor. State that outlives a test
 * is reset in setUp, tearDown or a finally block: ActivityCollector.activities, the MainService
 * login flag, UserBean's device list and the server links. Each launched screen is checked through
 * next().
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodPRowItem;
import com.android.mltcode.happymoving.database.HeartrateRowItem;
import com.android.mltcode.happymoving.database.ProtocolModelItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.SleepRowItem;
import com.android.mltcode.happymoving.database.SportsRowItem;
import com.android.mltcode.happymoving.database.weather.WeatherDao;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.update.AppUpdater;
import com.android.mltcode.happymoving.service.MainService;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.android.mltcode.happymoving.utils.DateUtils;
import com.android.mltcode.happymoving.view.CustomLineChart;
import com.android.mltcode.happymoving.view.HomeItemView;
import com.android.mltcode.happymoving.view.PullToRefreshLayout;
import com.lanvofen.commcenter.HoinIOTTest;
import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.utils.SPUtils;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import api.ApiServer;
import platform.PlatformServer;
import users.UserStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import band.Band;
import band.BandGatt;

/** The launcher's routes, the privacy consent and the home screen with the band stand-in. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    /**
     * The Robolectric application of the current test; shadowOf(app) gives the started activities,
     * broadcasts and granted permissions that the tests check.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set only by tests that build MainActivity, so tearDown can end that activity; it stays null
     * in the other tests.
     */
    private ActivityController<MainActivity> home;

    @Before
    public void setUp() {
        // ActivityCollector.activities is a static list, so it is emptied before each test to keep
        // activities from an earlier test out of it.
        ActivityCollector.activities.clear();
    }

    @After
    public void tearDown() {
        if (home != null) {
            // Takes the home activity through pause, stop and destroy in that order, so it is torn
            // down after each test.
            home.pause().stop().destroy();
        }
        // The login flag is static, and the routing test sets it to true; resetting it makes later
        // tests start logged out.
        MainService.setLoginState(false);
    }

    /**
     * Takes the next started activity's intent off the shadow's queue, so each call returns the
     * one after it, and null once none is left.
     */
    private Intent next() {
        return shadowOf(app).getNextStartedActivity();
    }

    /**
     * Each home tile holds its own value_tv, so the lookup goes through the tile's view first.
     */
    private String value(int tile) {
        return ((TextView) home.get().findViewById(tile).findViewById(R.id.value_tv)).getText().toString();
    }

    private static Heartrate heartrate(String date, int bpm) {
        Heartrate heartrate = new Heartrate();
        heartrate.setDate(date);
        // A fixed timestamps value; only the date and bpm differ between tests.
        heartrate.setTimestamps(610);
        heartrate.setHeartrate(bpm);
        return heartrate;
    }

    @Test
    public void launcherRoutesToPrivacyThenLoginThenHome() {
        // With no consent stored, the launcher sends the user to the privacy policy first.
        Robolectric.buildActivity(RepeaterActivity.class).setup();
        assertEquals(PrivacyPolicyActivity.class.getName(), next().getComponent().getClassName());

        // Consent, a saved account and auto login together route to LoginActivity, which receives
        // autoLogin=true.
        Settings.bracelet().putBoolean("key_privacy_policy", true);
        SPUtils.setStringValue(app, "account", "saved");
        SPUtils.setBooleanValue(app, "auto_login", true);
        Robolectric.buildActivity(RepeaterActivity.class).setup();
        Intent login = next();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("autoLogin", false));

        // Once MainService reports a login, the launcher goes straight to MainActivity.
        MainService.setLoginState(true);
        Robolectric.buildActivity(RepeaterActivity.class).setup();
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void privacyAcceptedAtTheEndStoresConsentAndOpensHome() {
        PrivacyPolicyActivity privacy = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
        View accept = privacy.findViewById(R.id.accept_btn);
        // Accept stays disabled until the policy has been scrolled to its end.
        assertFalse(accept.isEnabled());
        ScrollView scroll = privacy.findViewById(R.id.scrollView);
        // Gives the scroll view a 100 by 100 viewport; a measure spec of 0 is UNSPECIFIED mode, so
        // the child takes its full content height.
        scroll.layout(0, 0, 100, 100);
        scroll.getChildAt(0).measure(0, 0);
        // Scrolls to the last position, which is content height minus viewport height: for
        // example, 1000 - 100 = 900 for 1000 pixels of text.
        scroll.scrollTo(0, scroll.getChildAt(0).getMeasuredHeight() - scroll.getHeight());
        assertTrue(accept.isEnabled());
        // Accepting stores key_privacy_policy and opens the home screen.
        accept.performClick();
        assertTrue(Settings.bracelet().getBoolean("key_privacy_policy", false));
        assertEquals(MainActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void homeShowsTodaysTilesFromStoredRows() {
        // All rows are saved before MainActivity is built, because the asserts right after setup
        // expect the tiles to show them.
        String today = DateUtils.getTodayYMD();
        Sports band = new Sports();
        band.setDate(today);
        band.setTimestamps(600);
        band.setStep(1234);
        // The stored 2350 appears as 2kcal below, so the tile shows thousandths as whole units and
        // drops the fraction.
        band.setCalorie(2350);
        SportsRowItem sports = new SportsRowItem();
        sports.initSports(band);
        sports.save();
        HeartrateRowItem heart = new HeartrateRowItem();
        heart.initHeartRate(heartrate(today, 72));
        heart.save();
        SleepRowItem sleep = new SleepRowItem();
        sleep.setDate(today);
        // 455 minutes shows as 07 h 35 min, since 455 = 7 × 60 + 35; the hours are padded to two
        // digits.
        sleep.setSleepDuration(455);
        sleep.save();
        BloodPRowItem pressure = new BloodPRowItem();
        pressure.setDate(today);
        pressure.setHigh(120);
        pressure.setLow(80);
        pressure.save();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals("1234", ((TextView) home.get().findViewById(R.id.step_tv)).getText().toString());
        assertEquals("2kcal", ((TextView) home.get().findViewById(R.id.calorie_tv)).getText().toString());
        assertEquals("72 bpm", value(R.id.heartrate_hv));
        assertEquals("07 h 35 min", value(R.id.sleep_hv));
        assertEquals("120/80 mmHg", value(R.id.blood_p_hv));
        // No blood oxygen row is saved, so that tile keeps its placeholder.
        assertEquals("--%", value(R.id.blood_o_hv));
    }

    /**
     * Moves the main looper's clock forward one second per step, running the tasks that fall due
     * at each step.
     */
    private void run(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }

    @Test
    public void connectedBandIsBoundThenReadAndSynced() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // BraceletManager keeps its instance in a static field; clearing it keeps an instance from
        // an earlier test from being reused here.
        Field manager = BraceletManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        // A static flag, reset so that a value left by another test does not carry over.
        BLEService.UserDisconnectedFlag = false;
        Band band = new Band();
        // One sports record for the band; the step tile is later expected to show 1500, the
        // record's fourth value.
        band.sports.add(new int[]{600, 0, 30, 1500, 1000, 60000});
        BandGatt air = new BandGatt(band, "C0:FF:EE:00:00:01");
        // Stores the band's address as the last connected MAC, which is the device the home screen
        // is expected to reach on start.
        Settings.bracelet().putString("key_latst_connected_mac", air.device.getAddress());
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Four seconds of main-looper time for the connect, bind, reads and sync to run through.
        run(4);
        assertTrue("bind command", band.bound);
        // After binding, the version, target and message switches read from the band are stored in
        // Settings, the synced steps reach the tile and the battery text becomes visible.
        assertEquals("1.1.23", Settings.bracelet().getString("key_soft_version", ""));
        assertEquals("target read", 8000, Settings.bracelet().getInt("key_target", 0));
        assertNotNull("switches read", Settings.bracelet().getObject("key_msg_switch"));
        assertEquals("synced", "1500", ((TextView) home.get().findViewById(R.id.step_tv)).getText().toString());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.battery_tv).getVisibility());
    }

    @Test
    public void bandRecordsAreStoredAndQueuedForUpload() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        String today = DateUtils.getTodayYMD();
        // Counted first because rows may already be queued from launch; the assertion below checks
        // for exactly one more.
        int queued = DataSupport.findAll(ProtocolModelItem.class).size();
        // Calls the record callback directly, as the band connection would, then runs the
        // main-thread work it posts.
        home.get().onHeartrateReceived(Arrays.asList(heartrate(today, 80)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(80, DataSupport.where("date=?", today).find(HeartrateRowItem.class).get(0).getHeartrate());
        assertEquals(queued + 1, DataSupport.findAll(ProtocolModelItem.class).size());
        assertEquals("80 bpm", value(R.id.heartrate_hv));
        // The last broadcast sent must be the heart rate update.
        assertEquals("com.android.mltcode.ACTION_UPDATE_HEARTRATE",
                shadowOf(app).getBroadcastIntents().get(shadowOf(app).getBroadcastIntents().size() - 1).getAction());
    }

    @Test
    public void pullToRefreshUploadsThroughThePlatform() throws Exception {
        // Starts the IoT link and its server; the finally block closes it and clears the bound
        // device from the shared UserBean.
        HoinIOTTest.startLink();
        try {
            // The last connected MAC matches the bound device, which links the band to sn
            // 2018000456 for the upload.
            Settings.bracelet().putString("key_latst_connected_mac", "C1:C2:C3:C4:C5:C7");
            DeviceBean bound = new DeviceBean();
            bound.androidMacAddress = "C1:C2:C3:C4:C5:C7";
            bound.sn = "2018000456";
            UserBean.getInstance().deviceList.add(bound);
            UserBean.getInstance().userid = "10002";
            home = Robolectric.buildActivity(MainActivity.class).setup();
            // Launch causes one upload; waiting for it and then removing the timestamp lets the
            // next wait see only the upload caused by the refresh.
            HoinIOTTest.waitFor(() -> Settings.bracelet().getLong("key_last_upload_timemillis", 0) > 0);
            Settings.bracelet().remove("key_last_upload_timemillis");
            home.get().onHeartrateReceived(Arrays.asList(heartrate(DateUtils.getTodayYMD(), 91)));
            PullToRefreshLayout refresh = home.get().findViewById(R.id.refreshLayout);
            // Shows the spinner so the test can check that the finished upload hides it.
            refresh.setRefreshing(true);
            // setRefreshing never calls the refresh listener, so the listener is read from
            // SwipeRefreshLayout's private mListener field and called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh();
            HoinIOTTest.waitFor(() -> Settings.bracelet().getLong("key_last_upload_timemillis", 0) > 0);
            assertFalse(refresh.isRefreshing());
            // The platform's records for user 10002 and the band's sn; the newest one must carry
            // the 91 bpm reading.
            List<java.util.Map<String, Object>> got = PlatformServer.received(10002, "2018000456");
            assertEquals(91, got.get(got.size() - 1).get("heartRate"));
        } finally {
            UserBean.getInstance().deviceList.clear();
            HoinIOTTest.server.close();
        }
    }

    @Test
    public void offlinePushLogsMainServiceOut() throws Exception {
        final List<String> got = new ArrayList<>();
        // Listens for both the offline notice and the IoT logout, and records each action with any
        // content extra after a colon.
        IntentFilter filter = new IntentFilter("ferace_action_offline");
        filter.addAction(HoinIOT.ACTION_LOGOUT);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction() + (intent.hasExtra("content") ? ":" + intent.getStringExtra("content") : ""));
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        // Creates MainService, which the assertions below expect to log out on the offline push.
        Robolectric.buildService(MainService.class).create();
        HoinIOTTest.startLink();
        try {
            UserStore.register("13800000002", "secret");
            HoinIOTTest.iot.loginByUid("13800000002", "secret");
            HoinIOTTest.waitFor(() -> HoinIOTTest.got.contains(HoinIOT.ACTION_LOGIN_SUCC));
            // The push must lead to a logout broadcast, an offline broadcast carrying the push's
            // message, and an empty hoin_uid.
            HoinIOTTest.server.pushOffline("signed in elsewhere");
            HoinIOTTest.waitFor(() -> got.contains(HoinIOT.ACTION_LOGOUT));
            assertTrue(got.contains("ferace_action_offline:signed in elsewhere"));
            assertEquals("", SPUtils.getStringValue(app, "hoin_uid"));
        } finally {
            HoinIOTTest.server.close();
            UserStore.clear();
        }
    }

    @Test
    public void tilesOpenTheirScreens() {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        BluetoothAdapter.getDefaultAdapter().enable();
        home = Robolectric.buildActivity(MainActivity.class).setup();
        // Drops the intent started during launch, so each tile click below is checked against its
        // own intent.
        next();
        // Tiles and screens are paired by index: each click must start the screen at the same
        // position.
        int[] tiles = {R.id.battery_hv, R.id.sleep_hv, R.id.step_ll, R.id.head_iv};
        Class<?>[] screens = {BindDeviceActivity.class, SleepActivity.class, StepActivity.class, MyActivity.class};
        for (int i = 0; i < tiles.length; i++) {
            home.get().findViewById(tiles[i]).performClick();
            assertEquals(screens[i].getName(), next().getComponent().getClassName());
        }
        // With no band connected, the clock tile shows a toast and starts nothing.
        home.get().findViewById(R.id.clock_hv).performClick();
        assertEquals(app.getString(R.string.disconnected_band), ShadowToast.getTextOfLatestToast());
        assertEquals(null, next());
    }

    @Test
    public void appStartCopiesTheCityDatabase() throws Exception {
        // Waits until the app start has written the city database file.
        HoinIOTTest.waitFor(() -> app.getDatabasePath("weather_city.db").length() > 0);
        // A non-empty file may still be in the middle of its copy; the pause gives the copy time
        // to finish before WeatherDao opens it.
        Thread.sleep(100);
        assertEquals(5, new WeatherDao(app).getCountryList().size());
        assertEquals("北京", new WeatherDao(app).getCityList(1).get(0).namech);
    }

    @Test
    public void upgradeCheckAsksTheApiForANewerVersion() throws Exception {
        ApiServer api = new ApiServer();
        try {
            // Points the API meta-data at the local ApiServer, so the check reaches it.
            shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                    .applicationInfo.metaData.putString(NetWorkManager.META_URL, "http://localhost:" + api.port());
            // The assertions expect the local API to offer nothing newer: the check ends with the
            // app_newest toast and stores today as the last check date.
            AppUpdater.getAppUpdater().checkUpGrade(null, true);
            HoinIOTTest.waitFor(() -> ShadowToast.getLatestToast() != null);
            assertEquals(app.getString(R.string.app_newest), ShadowToast.getTextOfLatestToast());
            assertEquals(DateUtils.getTodayYMD(), Settings.bracelet().getString("key_last_check_upgrade", ""));
        } finally {
            api.close();
        }
    }

    @Test
    public void newerVersionIsOfferedAfterLoginThenDownloadedForTheInstaller() throws Exception {
        ApiServer api = new ApiServer();
        Robolectric.buildService(MainService.class).create();
        HoinIOTTest.startLink();
        try {
            PackageInfo installed = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
            // Sets the installed version to 0.9 so that the API's version is newer, and allows
            // package installs so that the download can reach the installer.
            installed.versionName = "0.9";
            installed.applicationInfo.metaData.putString(NetWorkManager.META_URL, "http://localhost:" + api.port());
            shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
            LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            ((EditText) login.findViewById(R.id.account_et)).setText("13800138000");
            ((EditText) login.findViewById(R.id.password_et)).setText("123456");
            // Logs in with the demo account; the finished login screen's started intent is then
            // used to build the home screen.
            login.findViewById(R.id.login_btn).performClick();
            HoinIOTTest.waitFor(login::isFinishing);
            home = Robolectric.buildActivity(MainActivity.class, next()).setup();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // The update offer appears after login; its positive button starts the download.
            HoinIOTTest.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
            assertEquals(app.getString(R.string.app_update), shadowOf(offer).getTitle().toString());
            offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // A one-element array, so the lambda can store the installer intent it waits for.
            Intent[] install = new Intent[1];
            HoinIOTTest.waitFor(() -> (install[0] = next()) != null);
            assertEquals(Intent.ACTION_VIEW, install[0].getAction());
            assertEquals("application/vnd.android.package-archive", install[0].getType());
            // The APK is handed to the installer through the app's FileProvider, as a content URI.
            assertEquals(app.getPackageName() + ".fileprovider", install[0].getData().getAuthority());
            byte[] served;
            // The bytes the API serves are compared with those readable through the content URI,
            // so the saved file must hold the whole download.
            try (InputStream in = new URL("http://localhost:" + api.port() + "/files/happymoving_1000.apk").openStream()) {
                served = in.readAllBytes();
            }
            try (InputStream in = app.getContentResolver().openInputStream(install[0].getData())) {
                assertArrayEquals(served, in.readAllBytes());
            }
        } finally {
            HoinIOTTest.server.close();
            api.close();
            UserStore.clear();
        }
    }

    @Test
    public void tileBuiltWithAStyleTakesItsTexts() {
        // Builds the tile with a null AttributeSet through both the three-argument and
        // four-argument constructors; each must inflate the tile's text views.
        HomeItemView tile = new HomeItemView(app, null, 0);
        tile.setName("Steps");
        tile.setValue("8000");
        tile.setDetail("today");
        assertEquals("8000", ((TextView) tile.findViewById(R.id.value_tv)).getText().toString());
        HomeItemView styled = new HomeItemView(app, null, 0, 0);
        styled.setName("Sleep");
        assertEquals("Sleep", ((TextView) styled.findViewById(R.id.name_tv)).getText().toString());
    }

    @Test
    public void lineChartTakesAHorizontalDragFromItsParent() {
        final boolean[] disallowed = new boolean[1];
        // Records the last disallow value the chart sends to its parent.
        FrameLayout parent = new FrameLayout(app) {
            @Override
            public void requestDisallowInterceptTouchEvent(boolean disallow) {
                disallowed[0] = disallow;
                super.requestDisallowInterceptTouchEvent(disallow);
            }
        };
        CustomLineChart chart = new CustomLineChart(app);
        final List<Integer> got = new ArrayList<>();
        chart.setOnTouchListener((v, event) -> got.add(event.getAction()));
        parent.addView(chart, new FrameLayout.LayoutParams(200, 200));
        // An exact 200 by 200 measure and layout give the chart bounds, so the touches below land
        // on it.
        parent.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 200, 200);
        // A drag from (20,100) to (120,104) moves 100 px across and 4 down, so it is clearly
        // horizontal; the chart should receive both events and ask the parent not to intercept.
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 20, 100, 0));
        parent.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 120, 104, 0));
        assertEquals(Arrays.asList(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE), got);
        assertTrue(disallowed[0]);
    }
}
