/*
 * Checks that phone notices and calls reach the band as written frames once MainActivity has
 * connected the saved band. setUp clears static state, wraps a Band so that every write is also
 * copied into a buffer, saves its address as the last connected band and builds MainActivity. sent
 * rebuilds an expected frame and searches that buffer for it. Notification tests post straight to
 * NotificationService, and call tests create the CallService the activity started, then set the
 * phone state and broadcast the change; run advances the main looper between steps so posted and
 * delayed work gets done.
 */
package com.android.mltcode.happymoving.notice;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.bluetooth.BluetoothAdapter;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;

import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.activity.MainActivity;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.utils.ActivityCollector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import band.Band;
import band.BandGatt;

/** Phone notices reach the band stand-in through MainActivity, gated by the band's switches. */
@RunWith(RobolectricTestRunner.class)
@Config(application = App.class)
public class NoticeTest {
    /**
     * Every byte written to the band during the test, in write order, for sent to search.
     */
    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private Application app;
    private ActivityController<MainActivity> main;

    /** the phone's contacts: every number is Alice */
    public static class Contacts extends ContentProvider {
        public boolean onCreate() {
            return true;
        }

        /**
         * The row puts 1 in the first column and the name in the second, so the query must ask for
         * two columns: MatrixCursor.addRow throws when the value count differs. Whatever number is
         * looked up, the same name comes back.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{1, "Alice"});
            return cursor;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        BluetoothAdapter.getDefaultAdapter().enable();
        Field field = BraceletManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        // Clears BraceletManager's static singleton so the manager built by this test's activity
        // works with this test's band and not with one left over from an earlier test.
        field.set(null, null);
        // The static activity list is emptied for the same reason.
        ActivityCollector.activities.clear();
        Band band = new Band() {
            @Override
            public void write(byte[] value) {
                // Copies each frame into the buffer before the band's own handling of it.
                written.write(value, 0, value.length);
                super.write(value);
            }
        };
        BandGatt air = new BandGatt(band, "C0:FF:EE:00:00:09");
        Settings.bracelet().putString("key_latst_connected_mac", air.device.getAddress());
        // The home screen connects the saved band, binds it and reads its message switches
        // (the stand-in's: CALL to GMAIL on, SNAPCHAT and OTHER off).
        main = Robolectric.buildActivity(MainActivity.class).setup();
        run();
    }

    @After
    public void tearDown() {
        main.pause().stop().destroy();
    }

    private void run() {
        // Three one-second steps of the main looper's clock let delayed work, and the work it
        // posts in turn, come due; a single idle would only run what is already due.
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** whether the band was written the frame [AB][id][0][len u16 LE][payload][XOR] */
    private boolean sent(int id, int first, String text) {
        byte[] t = text.getBytes(StandardCharsets.UTF_8);
        // The length bytes hold the text length plus one, counting the first payload byte. For
        // empty text with id 0x83 and first byte 0 the frame is AB 83 00 01 00 00 82, the last
        // byte being 83 XOR 01.
        byte[] f = new byte[t.length + 7];
        f[0] = (byte) 0xAB;
        f[1] = (byte) id;
        f[3] = (byte) (t.length + 1);
        f[5] = (byte) first;
        System.arraycopy(t, 0, f, 6, t.length);
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        // ISO-8859-1 maps each byte to one char and back, so contains finds the frame as an exact
        // byte run anywhere in the stream; since the frame carries its length and checksum, a
        // shorter text never matches inside a longer message.
        String all = new String(written.toByteArray(), StandardCharsets.ISO_8859_1);
        return all.contains(new String(f, StandardCharsets.ISO_8859_1));
    }

    private static StatusBarNotification notice(String pkg, String title, String text) {
        Notification notification = new Notification.Builder(RuntimeEnvironment.getApplication(), "c")
                .setContentTitle(title).setContentText(text).build();
        // Only the posting package, title and text differ between notices; the assertions expect
        // title and text joined as title:text in the payload.
        return new StatusBarNotification(pkg, pkg, 1, null, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void appNoticeReachesTheBandAsItsModeUnlessSwitchedOff() {
        NotificationService service = Robolectric.buildService(NotificationService.class).create().get();
        service.onNotificationPosted(notice("com.tencent.mm", "Alice", "Lunch?"));
        service.onNotificationPosted(notice("com.snapchat.android", "Bob", "Snap"));
        // A notice arriving while the flag is off is dropped; the flag is static, so it is set
        // back at once or it would stay off.
        NotificationService.isReceiveNotice = false;
        service.onNotificationPosted(notice("com.tencent.mm", "Carol", "During the update"));
        NotificationService.isReceiveNotice = true;
        run();
        // Only the first notice is sent, with mode byte 2; the second package's mode 16 is
        // switched off on the band, and the third came while the flag was off.
        assertTrue(sent(0x41, 2, "Alice:Lunch?"));
        assertFalse(sent(0x41, 16, "Bob:Snap"));
        assertFalse(sent(0x41, 2, "Carol:During the update"));
    }

    /** the CallService the app started, created */
    private void startCallService() {
        Intent started;
        do {
            // Started intents are taken in order until CallService's; if the app never started it,
            // the queue runs out and getComponent on null throws.
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(CallService.class.getName()));
        // Only onCreate runs here; the service is not given a start command.
        Robolectric.buildService(CallService.class, started).create();
    }

    @Test
    public void ringingCallSendsTheCallersNameAndItsEndHangsUp() {
        startCallService();
        // Registered under the contacts authority, so looking up the caller's number finds the
        // fixed name.
        Robolectric.buildContentProvider(Contacts.class).create(ContactsContract.AUTHORITY);
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, "10086");
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
                .putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "10086"));
        run();
        assertTrue(sent(0x41, 0, "Incoming call:Alice"));
        // Frame 0x83 must not go out while the phone is ringing; it is checked again after the
        // call goes idle.
        assertFalse(sent(0x83, 0, ""));

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        run();
        assertTrue(sent(0x83, 0, ""));
    }

    @Test
    public void ringingWithoutANumberSendsTheCallWithoutACaller() {
        startCallService();
        TelephonyManager telephony = app.getSystemService(TelephonyManager.class);

        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING, null);
        app.sendBroadcast(new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
        run();
        assertTrue(sent(0x41, 0, "Incoming call"));
        // The caller part is left out entirely, rather than being filled with the text of a null
        // number.
        assertFalse(sent(0x41, 0, "Incoming call:null"));
    }
}
