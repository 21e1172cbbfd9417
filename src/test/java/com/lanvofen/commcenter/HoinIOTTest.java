package com.lanvofen.commcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import com.lanvofen.commcenter.iot.HoinIOT;
import com.lanvofen.commcenter.iot.InitializeListener;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import platform.PlatformServer;
import users.UserStore;

@RunWith(RobolectricTestRunner.class)
public class HoinIOTTest {

    public static PlatformServer server;
    public static HoinIOT iot;
    /**
     * Holds each watched broadcast in arrival order, as the action alone or as action:sn when an
     * sn extra is present; each startLink clears it.
     */
    public static final List<String> got = new ArrayList<>();
    /**
     * Overwritten by every watched broadcast, so it holds the last one's message extra, or null
     * when that broadcast has none.
     */
    private static String message;

    /** Starts the platform stand-in, points the setting at it, and checks in as App does. */
    public static void startLink() throws Exception {
        // the app's own start links to the manifest's address first: let that attempt end
        shadowOf(Looper.getMainLooper()).idle();
        // The pause and the second idle give that attempt time to end before the port is changed.
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        server = new PlatformServer();
        got.clear();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putInt(HoinIOT.META_PORT, server.port());
        IntentFilter filter = new IntentFilter(HoinIOT.ACTION_CHECKIN);
        filter.addAction(HoinIOT.ACTION_ACCESS);
        filter.addAction(HoinIOT.ACTION_LOGIN_SUCC);
        filter.addAction(HoinIOT.ACTION_LOGIN_FAIL);
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                got.add(intent.getAction() + (intent.hasExtra("sn") ? ":" + intent.getStringExtra("sn") : ""));
                message = intent.getStringExtra("message");
            }
        }, filter, Context.RECEIVER_NOT_EXPORTED);
        iot = HoinIOT.getInstance(app);
        final boolean[] ok = new boolean[1];
        iot.initialize(new InitializeListener() {
            @Override
            public void onInitializeSuccess() {
                ok[0] = true;
            }

            @Override
            public void onInitializeFailure() {
            }
        });
        // Checked right after the call, so initialize must report success before it returns.
        assertTrue(ok[0]);
        waitFor(() -> got.contains(HoinIOT.ACTION_CHECKIN));
    }

    /**
     * Polls for up to ten seconds, idling the main looper on each pass because the receiver runs
     * there. Past the deadline the test fails with "timed out".
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    @Before
    public void setUp() throws Exception {
        startLink();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // UserStore is static, so accounts registered by one test would otherwise carry into the
        // next.
        UserStore.clear();
    }

    @Test
    public void checkInConnects() {
        assertTrue(iot.isConnect());
    }

    @Test
    public void loginAnswersSnThenSuccessOrFailureMessage() throws Exception {
        UserStore.User user = UserStore.register("13800000000", "secret");
        iot.loginByUid("13800000000", "secret");
        waitFor(() -> got.contains(HoinIOT.ACTION_LOGIN_SUCC));
        // The exact order matters: check-in from startLink, then access carrying the user's sn,
        // then login success.
        assertEquals(List.of(HoinIOT.ACTION_CHECKIN, HoinIOT.ACTION_ACCESS + ":" + user.sn,
                HoinIOT.ACTION_LOGIN_SUCC), got);

        iot.loginByUid("13800000000", "wrong");
        waitFor(() -> got.contains(HoinIOT.ACTION_LOGIN_FAIL));
        // This is the failure broadcast's message, because that broadcast is the last watched one
        // received.
        assertEquals("Wrong account or password", message);
    }
}
