/*
 * Drives BraceletManager in a Robolectric runtime against a Band reached through BandGatt,
 * covering scanning, connection, binding, named callbacks, unbinding and link loss. Each test
 * starts from a fresh BraceletManager singleton. Each event posted to the default EventBus is
 * collected in one list, so assertions count connection events by class. Time passes only when
 * run() idles the main looper in one-second steps, and the bind and the band's answers arrive only
 * during that idling. The link-loss test shows that reconnection goes through ScanBleService,
 * which the test starts by hand from the recorded intent.
 */
package com.android.mltcode.blecorelib.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Looper;

import com.android.mltcode.blecorelib.bean.EvenMessage;
import com.android.mltcode.blecorelib.imp.BLEService;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.scanner.BluetoothDeviceFilter;
import com.android.mltcode.blecorelib.scanner.ExtendedBluetoothDevice;
import com.android.mltcode.blecorelib.scanner.OnScannerDeviceListener;
import com.android.mltcode.blecorelib.scanner.Scanner;
import com.android.mltcode.happymoving.service.ScanBleService;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothLeScanner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import band.Band;
import band.BandGatt;

/**
 * The band stand-in found by a scan, connected, bound and lost, through BraceletManager.
 */
@RunWith(RobolectricTestRunner.class)
public class BraceletManagerTest {
    /**
     * Every event the bus delivers to onEvent, in arrival order; count() and the BindSucc search
     * both read it.
     */
    private final List<Object> events = new ArrayList<>();
    private Application app;
    private Band band;
    private BandGatt air;
    private BraceletManager manager;

    /**
     * Receiver for addCallback: each public method records its name or its int argument in calls,
     * so a test can check which callbacks fired and in what order.
     */
    public static class Target {
        public final List<Object> calls = new ArrayList<>();

        public void onBonded() {
            calls.add("onBonded");
        }

        public void onTargetReceived(int target) {
            calls.add(target);
        }
    }

    /**
     * Subscribed to Object, this receives each event posted to the default bus, because EventBus
     * matches supertypes by default.
     */
    @Subscribe
    public void onEvent(Object event) {
        events.add(event);
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // Clears the private static singleton so init builds a new manager for this test instead
        // of reusing one from an earlier test.
        Field field = BraceletManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        field.set(null, null);
        // A static flag left set by an earlier test would otherwise carry over into this one.
        BLEService.UserDisconnectedFlag = false;
        BraceletManager.init(app);
        // A second init on the same application is part of the setup, so a repeated init must
        // still leave one usable manager.
        BraceletManager.init(app);
        manager = BraceletManager.getManager();
        band = new Band();
        air = new BandGatt(band, "C0:FF:EE:00:00:01");
        EventBus.getDefault().register(this);
        // Drains the services the application has started so far, so later getNextStartedService
        // calls see only services started during the test.
        while (shadowOf(app).getNextStartedService() != null) {
            // the app's start (MainService)
        }
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
    }

    /** a few seconds of the main looper (the bind goes out after 1 s) */
    private void run() {
        // Three one-second idles let delayed posts of up to about three seconds run, such as the
        // bind that goes out one second after it is requested.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private int count(Class<?> type) {
        int n = 0;
        for (Object event : events) if (type.isInstance(event)) n++;
        return n;
    }

    /**
     * Shared start of the connect tests: connects to the BandGatt address and checks for one
     * Connected event and a command sender. It then sends initCommands and a bind and lets the
     * answers arrive.
     */
    private void connectAndBind() {
        manager.connect(air.device.getAddress());
        // The sender exists only after run() lets the connection and service discovery finish.
        assertNull("no sender before the service is found", manager.getCmdSender());
        run();
        assertEquals(1, count(EvenMessage.BLEConnect.Connected.class));
        assertTrue(manager.isConnected());
        manager.getCmdSender().initCommands();
        manager.getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
    }

    @Test
    public void scanFiltersByAdvertisedUuid() throws Exception {
        final List<ExtendedBluetoothDevice> found = new ArrayList<>();
        // Only devices advertising the given UUID pass the filter, and the listener records each
        // accepted result.
        Scanner.getInstance().startScan(new BluetoothDeviceFilter() {
            @Override
            public boolean accept(ExtendedBluetoothDevice device) {
                return compareUUID(device, "0000fba0-0000-1000-8000-00805f9b34fb");
            }
        }, new OnScannerDeviceListener() {
            public void onScanResult(ExtendedBluetoothDevice device) {
                found.add(device);
            }

            public void onScannerStatus(ScannerStatus status) {
            }

            public void onScanFailure(String error) {
            }
        });
        air.advertise(app, -60);
        // The second advertisement arrives after stopScan, so exactly one result is expected; a
        // second entry would mean the scan kept running.
        Scanner.getInstance().stopScan();
        air.advertise(app, -60);
        assertEquals(1, found.size());
        assertEquals("HM-D3", found.get(0).name);
        assertEquals(-60, found.get(0).rssi);
        // The found device does not match a different UUID, so compareUUID checks the advertised
        // one rather than accepting any.
        assertFalse(BluetoothDeviceFilter.compareUUID(found.get(0), "00001812-0000-1000-8000-00805f9b34fb"));
    }

    @Test
    public void connectBindAndCallbacksByName() {
        Target first = new Target();
        Target second = new Target();
        // Callbacks are looked up by method name: first gets both methods and second only
        // onTargetReceived, and the calls are then checked per receiver.
        manager.addCallback("onBonded", first);
        manager.addCallback("onTargetReceived", first);
        manager.addCallback("onTargetReceived", second);
        connectAndBind();
        EvenMessage.BLEConnect.BindSucc bind = null;
        for (Object event : events) if (event instanceof EvenMessage.BLEConnect.BindSucc) bind = (EvenMessage.BLEConnect.BindSucc) event;
        assertNotNull(bind);
        assertEquals(ResultMode.SUCCESS, bind.result);
        assertEquals("1.1.23", bind.softVersion);
        assertEquals("1.0.2", bind.uiVersion);
        assertTrue(manager.isBonded());
        // 80 is the battery level the Band answers during the bind.
        assertEquals(80, manager.getBattery());
        assertEquals("onBonded", first.calls.get(0));

        // The target read back, 8000, reaches both receivers of onTargetReceived: as the second
        // entry of first, after onBonded, and as the first entry of second.
        manager.getCmdSender().readSportTarget();
        run();
        assertEquals(8000, first.calls.get(1));
        assertEquals(8000, second.calls.get(0));

        // Unbinding clears band.bound and ends the link with exactly one Disconnected event.
        manager.getCmdSender().unbindDevice(true);
        run();
        assertFalse(band.bound);
        assertEquals(1, count(EvenMessage.BLEConnect.Disconnected.class));
        assertFalse(manager.isConnected());
    }

    @Test
    public void linkLossReconnectsThroughScanServiceButNotAfterUnbind() throws Exception {
        connectAndBind();
        // Dropping the link without an unbind gives a LinkLoss event and clears the bonded state.
        air.dropLink();
        run();
        assertEquals(1, count(EvenMessage.BLEConnect.LinkLoss.class));
        assertFalse(manager.isBonded());
        // Advertising again makes the app start ScanBleService. The test builds that service from
        // the recorded intent and runs its start command, after which a second Connected event and
        // the same device show the reconnect.
        air.advertise(app, -50);
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(ScanBleService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ScanBleService.class, started).create().startCommand(0, 1);
        run();
        assertEquals(2, count(EvenMessage.BLEConnect.Connected.class));
        assertSame(air.device, manager.getConnectedDevice());

        // After an unbind, the next link drop still counts a LinkLoss, but no BLE scan may be left
        // running to look for the band.
        manager.getCmdSender().unbindDevice(true);
        air.dropLink();
        run();
        assertEquals(2, count(EvenMessage.BLEConnect.LinkLoss.class));
        ShadowBluetoothLeScanner scanner = Shadow.extract(BluetoothAdapter.getDefaultAdapter().getBluetoothLeScanner());
        assertTrue("no scan for the band after an unbind", scanner.getActiveScans().isEmpty());
    }
}
