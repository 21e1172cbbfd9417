/*
 * Opens each band setting screen against a Band connected and bound in setUp and changes one
 * setting by clicking its views. It then checks the bytes the Band received and the value the app
 * cached. band.setting(code) gives the payload the Band holds under a code, and
 * Settings.bracelet() and LitePal's DataSupport hold the app's copies. LitePalApplication is the
 * application so the alarm rows can be stored in its database. Each change is followed by run(),
 * since frames reach the Band and are answered only while the main looper is idled.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.manager.BraceletManager;
import com.android.mltcode.blecorelib.mode.DisplayMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.ClockRowItem;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.view.ChoiceTimeDailog;
import com.android.mltcode.happymoving.view.TimePicker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import band.Band;
import band.BandGatt;

/**
 * The band setting screens on a bound band stand-in: each change reaches the band and the cache.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class BandSettingsTest {
    /**
     * One Band per test; setUp reaches it through a BandGatt at its own address.
     */
    private final Band band = new Band();

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
        BluetoothAdapter.getDefaultAdapter().enable();
        // A new BraceletManager per test: the static singleton is cleared by reflection before
        // init.
        Field field = BraceletManager.class.getDeclaredField("manager");
        field.setAccessible(true);
        field.set(null, null);
        BraceletManager.init(app);
        BandGatt air = new BandGatt(band, "C0:FF:EE:00:00:02");
        BraceletManager.getManager().connect(air.device.getAddress());
        // The first run lets the connection finish so getCmdSender is usable, and the second lets
        // the bind complete.
        run();
        BraceletManager.getManager().getCmdSender().initCommands();
        BraceletManager.getManager().getCmdSender().bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        run();
    }

    /** the main looper for a few seconds: frames to the band and its answers */
    private static void run() {
        for (int i = 0; i < 3; i++) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Narrows each int to a byte, so values such as 0xFB and 0xFF can be written as ints in
     * expected arrays.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < b.length; i++) b[i] = (byte) values[i];
        return b;
    }

    /**
     * The dialog shown last, cast so its buttons can be reached.
     */
    private static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * Builds the alarm editor from the intent the list screen started.
     */
    private ClockEditActivity edit(Intent intent) {
        return Robolectric.buildActivity(ClockEditActivity.class, intent).setup().get();
    }

    @Test
    public void alarmAddedToggledEditedToMidnightAndDeleted() {
        ActivityController<ClockActivity> screen = Robolectric.buildActivity(ClockActivity.class).setup();
        ClockActivity list = screen.get();
        // menu_btn on the list opens the editor for a new alarm.
        list.findViewById(R.id.menu_btn).performClick();
        ClockEditActivity add = edit(shadowOf(list).getNextStartedActivity());
        ((TimePicker) add.findViewById(R.id.timePicker)).setHour(7);
        ((TimePicker) add.findViewById(R.id.timePicker)).setMinute(30);
        ((CheckBox) add.findViewById(R.id.week1)).setChecked(true);
        add.findViewById(R.id.dialog_ok_btn).performClick();
        run();
        // With one alarm at 07:30 and week1 checked, the Band holds 1, 0, 1, 7, 30, 0x01.
        assertArrayEquals(bytes(1, 0, 1, 7, 30, 0x01), band.setting(0x03));

        // Pausing and resuming reloads the list so the new row shows.
        screen.pause().resume();
        ListView rows = list.findViewById(R.id.mListview);
        // The row's switch turns the alarm off: the third byte drops to 0 and the database row is
        // set to OFF.
        rows.getAdapter().getView(0, null, rows).findViewById(R.id.clock_switch).performClick();
        run();
        assertArrayEquals(bytes(1, 0, 0, 7, 30, 0x01), band.setting(0x03));
        assertEquals(SwithMode.OFF.ordinal(), DataSupport.findAll(ClockRowItem.class).get(0).getOpened());

        // Clicking the row opens the editor on that alarm. Saving 00:00 sends 0, 0 as the time,
        // and the third byte is back to 1.
        rows.getAdapter().getView(0, null, rows).performClick();
        ClockEditActivity modify = edit(shadowOf(list).getNextStartedActivity());
        ((TimePicker) modify.findViewById(R.id.timePicker)).setHour(0);
        ((TimePicker) modify.findViewById(R.id.timePicker)).setMinute(0);
        modify.findViewById(R.id.dialog_ok_btn).performClick();
        run();
        assertArrayEquals(bytes(1, 0, 1, 0, 0, 0x01), band.setting(0x03));
        ClockRowItem row = DataSupport.findAll(ClockRowItem.class).get(0);
        // Midnight is stored as hour 0 and minute 0, which is 0 minutes into the day.
        assertEquals(0, row.getHour() * 60 + row.getMinute());

        rows.getAdapter().getView(0, null, rows).performClick();
        edit(shadowOf(list).getNextStartedActivity()).findViewById(R.id.delete_btn).performClick();
        run();
        // After the delete the Band holds a single 0 and the database has no rows.
        assertArrayEquals(bytes(0), band.setting(0x03));
        assertTrue(DataSupport.findAll(ClockRowItem.class).isEmpty());
    }

    @Test
    public void addingAnAlarmOnceTheBandHasGoneOpensNoEditor() {
        ClockActivity list = Robolectric.buildActivity(ClockActivity.class).setup().get();
        // Once the band is disconnected, the add button must not open the editor.
        BraceletManager.getManager().disconnect();
        run();
        assertFalse(BraceletManager.getManager().isConnected());
        list.findViewById(R.id.menu_btn).performClick();
        assertNull(shadowOf(list).getNextStartedActivity());
    }

    @Test
    public void longsitSwitchTimesAndInterval() {
        LongsitActivity activity = Robolectric.buildActivity(LongsitActivity.class).setup().get();
        // Turns the reminder on, sets the start to 08:30 through the time dialog and picks the
        // interval at loop position 44, which gives 90 minutes as checked below.
        activity.findViewById(R.id.longsit_rl).performClick();
        activity.findViewById(R.id.start_time_rl).performClick();
        ((ChoiceTimeDailog) dialog()).initValue(8, 30);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        activity.findViewById(R.id.duration_time_rl).performClick();
        ((com.weigan.loopview.LoopView) dialog().findViewById(R.id.loopView)).setCurrentPosition(44);
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        run();
        // The payload is 1 for on, the 8:30 start, then 18:00 and 0x7F, which this test does not
        // change, then the interval 90 and a trailing 0.
        assertArrayEquals(bytes(1, 8, 30, 18, 0, 0x7F, 90, 0), band.setting(0x04));
        Longsit cached = (Longsit) Settings.bracelet().getObject("key_longsit");
        assertEquals(SwithMode.ON, cached.getMode());
        assertEquals(90, cached.getDuration());
    }

    @Test
    public void doNotDisturbSwitchAndEndTime() {
        NotremindActivity activity = Robolectric.buildActivity(NotremindActivity.class).setup().get();
        // Turning the setting on and setting only the end time to 06:45 gives 1, a start of 0:00
        // and an end of 6:45.
        activity.findViewById(R.id.notremind_rl).performClick();
        activity.findViewById(R.id.end_time_rl).performClick();
        ((ChoiceTimeDailog) dialog()).initValue(6, 45);
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        run();
        assertArrayEquals(bytes(1, 0, 0, 6, 45), band.setting(0x05));
        assertEquals(45, ((NotRemind) Settings.bracelet().getObject("key_notremind")).getEndMin());
    }

    @Test
    public void notificationSwitchReadFromTheBandAndTurnedOff() {
        MessagepushActivity activity = Robolectric.buildActivity(MessagepushActivity.class).setup().get();
        // The switches are first read from the Band, and WeChat starts checked.
        run();
        assertTrue(((CheckBox) activity.findViewById(R.id.wechat_switch)).isChecked());
        activity.findViewById(R.id.wechat_rl).performClick();
        run();
        // Turning WeChat off clears bit 2 of the first byte, so 0xFF becomes 0xFB, matching the
        // WeChat entry at index 2 of the cached list.
        assertArrayEquals(bytes(0xFB, 0xFF, 0, 0), band.setting(0x40));
        List<MsgSwith> cached = (List<MsgSwith>) Settings.bracelet().getObject("key_msg_switch");
        assertEquals(MessageMode.WETCHAT, cached.get(2).getType());
        assertEquals(SwithMode.OFF, cached.get(2).getMode());
    }

    @Test
    public void displayPageShownAndMovedUp() {
        DisplaySortActivity activity = Robolectric.buildActivity(DisplaySortActivity.class).setup().get();
        run();
        ListView rows = activity.findViewById(R.id.display_lv);
        // The first click shows page 2 and the second moves it up; the payload is checked from its
        // third byte on, which reads 3, 1, 3, 2.
        rows.getAdapter().getView(2, null, rows).performClick();
        rows.getAdapter().getView(2, null, rows).findViewById(R.id.display_up_btn).performClick();
        run();
        byte[] sent = band.setting(0x0C);
        assertArrayEquals(bytes(3, 1, 3, 2), Arrays.copyOfRange(sent, 2, sent.length));
        DisplayItem distance = null;
        for (Object item : (List<?>) Settings.bracelet().getObject("key_display")) {
            if (((DisplayItem) item).getDisplayMode() == DisplayMode.DISTANCE) distance = (DisplayItem) item;
        }
        // The cached DISTANCE item is shown and now sits at index 1.
        assertTrue(distance.isDisplay());
        assertEquals(1, distance.getIndex());
    }

    @Test
    public void allDayHeartrateAndHeartrateAlarm() {
        AlldayHeartActivity activity = Robolectric.buildActivity(AlldayHeartActivity.class).setup().get();
        activity.findViewById(R.id.heart_rl).performClick();
        activity.findViewById(R.id.heart_interval_rl).performClick();
        ((com.weigan.loopview.LoopView) dialog().findViewById(R.id.loopView)).setCurrentPosition(1);
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        activity.findViewById(R.id.heart_alarm_rl).performClick();
        activity.findViewById(R.id.heart_alarm_value_rl).performClick();
        ((com.weigan.loopview.LoopView) dialog().findViewById(R.id.loopView)).setCurrentPosition(4);
        dialog().findViewById(R.id.dialog_ok_btn).performClick();
        run();
        assertArrayEquals(bytes(1, 10), band.setting(0x0B));
        assertArrayEquals(bytes(1, 120), band.setting(0x0A));
        assertEquals(10, Settings.bracelet().getInt("key_alldayheartrate_duration", 0));
        assertEquals(120, Settings.bracelet().getInt("key_heartratealarm_value", 0));
    }

    @Test
    public void drinkWaterReminder() {
        // One click turns the reminder on: the Band gets 1 and the preference holds ON's ordinal.
        Robolectric.buildActivity(DinkWaterActivity.class).setup().get().findViewById(R.id.drink_water_rl).performClick();
        run();
        assertArrayEquals(bytes(1), band.setting(0x14));
        assertEquals(SwithMode.ON.ordinal(), Settings.bracelet().getInt("key_dink_water_alarm", 0));
    }

    @Test
    public void bandShutterTakesAPictureWhileTheCameraIsOpen() {
        ActivityController<CameraActivity> screen = Robolectric.buildActivity(CameraActivity.class).setup();
        run();
        // Opening the camera screen sends 1 to the Band under 0x81.
        assertArrayEquals(bytes(1), band.setting(0x81));
        // The Band sending 1 back under 0x81 makes the open camera take a picture, saved as one
        // file in the app's Pictures folder.
        band.send(0x81, 0, bytes(1));
        run();
        File[] photos = screen.get().getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, photos.length);
        // Pausing the screen sends 0, turning the band's shutter off outside the camera.
        screen.pause();
        run();
        assertArrayEquals(bytes(0), band.setting(0x81));
    }
}
