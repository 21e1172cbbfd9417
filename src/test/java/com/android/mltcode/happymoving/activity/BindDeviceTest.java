/*
 * Drives the band bind flow under Robolectric. The home screen's battery row opens
 * BindDeviceActivity, BandGatt advertises the band, and the list row is clicked. The tests then
 * check what the band, Settings, UserBean and the home screen hold. setUp points NetWorkManager at
 * a local ApiServer, turns on Bluetooth LE with its permissions, and clears static state left by
 * earlier tests: the activity list, the bracelet manager, the disconnect flag and the device
 * lists. The helpers chain in order: signIn loads the catalogue, openTheBindScreen follows the
 * intent from home, and pickTheBand waits for one listed band before clicking it.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.le.ScanResult;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.DeviceSortBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.utils.ActivityCollector;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import api.ApiServer;
import band.Band;
import band.BandGatt;
import users.UserStore;

/** The bind run from the home screen's band row, with the band and API stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class BindDeviceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ApiServer api;
    private Band band;
    private BandGatt air;
    private ActivityController<MainActivity> home;
    private ActivityController<BindDeviceActivity> bind;

    @Before
    public void setUp() throws Exception {
        ActivityCollector.activities.clear();
        api = new ApiServer();
        // The API base URL goes into the app's manifest metadata under NetWorkManager.META_URL and
        // points at this test's ApiServer port.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + api.port());
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // The static manager field is set to null by reflection, so a bracelet manager left by an
        // earlier test is not reused.
        Field manager = BraceletManager.class.getDeclaredField("manager");
        manager.setAccessible(true);
        manager.set(null, null);
        BLEService.UserDisconnectedFlag = false;
        // band records what was done to it, such as bound. air is its Bluetooth side at the fixed
        // MAC, and pickTheBand advertises it later.
        band = new Band();
        air = new BandGatt(band, "C0:FF:EE:00:00:01");
        UserBean.getInstance().deviceSortList.clear();
        UserBean.getInstance().deviceList.clear();
    }

    @After
    public void tearDown() {
        // A test that sees the bind screen finish may leave it already destroyed, so it is torn
        // down only while still alive. home exists only if openTheBindScreen ran.
        if (bind != null && !bind.get().isDestroyed()) {
            bind.pause().stop().destroy();
        }
        if (home != null) {
            home.pause().stop().destroy();
        }
        api.close();
    }

    /** Runs the main looper (the band's time) until the condition holds, the API answering meanwhile. */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is wall-clock time, so after 10 s of real time the wait fails with "timed
        // out" instead of hanging.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each pass moves the looper 100 ms of virtual time, then sleeps 10 ms of real time so
            // the ApiServer thread can answer. A reply needing 2 s of looper time therefore takes
            // about 20 passes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Signed in: the user's details, with the band catalogue, come from the API. */
    private void signIn() throws InterruptedException {
        // The seeded user's serial marks the session as signed in. The catalogue counts as loaded
        // once deviceSortList is non-empty.
        UserBean.getInstance().sn = UserStore.find("13800138000").sn;
        App.getAPP().getUserDetailInfo();
        waitFor(() -> !UserBean.getInstance().deviceSortList.isEmpty());
    }

    /** From the home screen's band row to the bind screen. */
    private void openTheBindScreen() {
        home = Robolectric.buildActivity(MainActivity.class).setup();
        home.get().findViewById(R.id.battery_hv).performClick();
        // The click only records the started intent. The bind screen is then built from that same
        // intent, so its extras carry over.
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(BindDeviceActivity.class.getName(), started.getComponent().getClassName());
        bind = Robolectric.buildActivity(BindDeviceActivity.class, started).setup();
    }

    /** On the bind screen the band is seen and picked. */
    private void pickTheBand() throws Exception {
        openTheBindScreen();
        air.advertise(app, -60);
        final RecyclerView list = bind.get().findViewById(R.id.devicelist);
        // Waiting for exactly one child also proves the band is listed only once.
        waitFor(() -> list.getChildCount() == 1);
        assertEquals("HM-D3", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        list.getChildAt(0).performClick();
    }

    private String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView()).getText().toString();
    }

    @Test
    public void bandFoundPickedAndBoundOnBothSides() throws Exception {
        signIn();
        pickTheBand();
        waitFor(() -> bind.get().isFinishing());
        assertEquals(app.getString(R.string.bind_succ), toast());
        assertTrue("bound on the band", band.bound);
        String mac = air.device.getAddress();
        // The bound MAC is stored as the last connected one. The serial check below expects it
        // back as the MAC without its colons.
        assertEquals(mac, Settings.bracelet().getString("key_latst_connected_mac", ""));
        // The code for WechatSportsActivity is waited for on its own, after the bind screen has
        // already finished.
        waitFor(() -> !Settings.bracelet().getString("key_wechat_sports", "").isEmpty());
        assertEquals("C0FFEE000001", UserBean.getInstance().getBandDeviceSN(mac));
        assertEquals(app.getString(R.string.connected), ((TextView) home.get().findViewById(R.id.battery_hv)
                .findViewById(R.id.value_tv)).getText().toString());
        TextView battery = home.get().findViewById(R.id.battery_tv);
        assertEquals(View.VISIBLE, battery.getVisibility());
        assertEquals("80%", battery.getText().toString());
    }

    @Test
    public void catalogueCategoryWithoutModelsLeavesTheBindToTheOthers() throws Exception {
        signIn();
        // A category whose model list is null is put first. The bind must pass over it and still
        // store the D3 code from the categories after it.
        DeviceSortBean none = new DeviceSortBean();
        none.list = null;
        UserBean.getInstance().deviceSortList.add(0, none);
        pickTheBand();
        waitFor(() -> bind.get().isFinishing());
        assertTrue(band.bound);
        assertEquals("D3", Settings.bracelet().getString("key_bracelet_code", ""));
        waitFor(() -> !UserBean.getInstance().getBandDeviceSN(air.device.getAddress()).isEmpty());
    }

    @Test
    public void bandsReportedInQuickSuccessionAreListedOnceEach() throws Exception {
        openTheBindScreen();
        // Twenty MACs ending 00 to 13 in hex are each reported three times, with the signal
        // dropping from -60 to -80 dBm. All reports go straight to onScanResult without the looper
        // running in between.
        for (int i = 0; i < 20; i++) {
            BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(String.format("C0:FF:EE:00:01:%02X", i));
            for (int seen = 0; seen < 3; seen++) {
                bind.get().onScanResult(new ExtendedBluetoothDevice(new ScanResult(device, null, -60 - 10 * seen, 0)));
            }
        }
        final RecyclerView list = bind.get().findViewById(R.id.devicelist);
        waitFor(() -> list.getAdapter().getItemCount() >= 20);
        // Reaching 20 is not enough. The half-second pause and the extra idle let any late
        // duplicate rows land before the exact count of 20 is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(20, list.getAdapter().getItemCount());
    }

    @Test
    public void withoutCatalogueTheBandIsFoundByServiceAndBoundLocally() throws Exception {
        // There is no signIn here, so deviceSortList stays empty and the bind must go ahead
        // without catalogue models.
        pickTheBand();
        waitFor(() -> bind.get().isFinishing());
        assertTrue(band.bound);
        // The MAC itself is a boolean key in Settings. A stored false, read against the default
        // true, marks the server bind as still to do.
        assertFalse("server bind left for later", Settings.bracelet().getBoolean(air.device.getAddress(), true));
    }

    @Test
    public void bandTheServerRefusesIsNotBound() throws Exception {
        signIn();
        // A second user is registered and given this MAC first, so the signed-in user's bind meets
        // a MAC that is already taken. The callback is empty because only the server state
        // matters.
        UserStore.User other = UserStore.register("13800000003", "secret");
        NetWorkManager.getInstance().bindDevice(String.valueOf(other.userId), air.device.getAddress(), "HM-D3", "D3",
                new RequestCallback() {
                    public void onSuccess(Object o) {
                    }

                    public void onFail(ServerError e) {
                    }
                });
        pickTheBand();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("The band is bound to another account", ShadowToast.getTextOfLatestToast());
        // Three more seconds of looper time show that the bind screen stays open with its list,
        // nothing is saved, and the link is dropped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(bind.get().isFinishing());
        assertEquals(View.VISIBLE, bind.get().findViewById(R.id.devicelist).getVisibility());
        assertEquals("", Settings.bracelet().getString("key_latst_connected_mac", ""));
        assertFalse(BraceletManager.getManager().isConnected());
    }

    @Test
    public void bluetoothOffGoesHome() throws Exception {
        pickTheBand();
        // TURNING_OFF, not OFF, is the state the bind screen must react to. Home must stay open
        // underneath.
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(bind.get().isFinishing());
        assertFalse(home.get().isFinishing());
    }
}
