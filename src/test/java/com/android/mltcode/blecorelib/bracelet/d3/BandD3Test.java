/*
 * Each test drives CmdSender through an in-test Device whose writes queue for the Band object and
 * whose notify callback is captured; pump then moves bytes both ways until both queues are empty.
 * A reflective proxy records every CmdCallback call as its name followed by its arguments. setUp
 * runs before each test, clearing SoftwareManager and wiring the handler, sender and band output
 * anew.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGattCharacteristic;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.imp.Command;
import com.android.mltcode.blecorelib.imp.Device;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncDataMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.utils.ContextUtil;
import com.android.mltcode.blecorelib.utils.ImageBinUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowBluetoothAdapter;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import band.Band;

/**
 * CmdSender's requests as frames, and the band stand-in's answers through BandD3Decoder and
 * BandD3Parser to the callbacks.
 */
@RunWith(RobolectricTestRunner.class)
public class BandD3Test {
    private final Band band = new Band();
    /**
     * Every command written on the plain path, in order, so tests can check frame bytes,
     * characteristic, type and delay.
     */
    private final List<Command> written = new ArrayList<>();
    private final ArrayDeque<byte[]> toBand = new ArrayDeque<>();
    private final ArrayDeque<byte[]> toPhone = new ArrayDeque<>();
    /**
     * One entry per callback call: the method name at index 0, then its arguments.
     */
    private final List<Object[]> calls = new ArrayList<>();
    /**
     * Set only by writeCmd with a callback on BASIC_NOTIFY_UUID; deliver throws
     * NullPointerException until it is set.
     */
    private Command.Callback notify;
    private Command notifyCmd;
    private CmdSender sender;
    private CmdHandler handler;

    /** The link: writes reach the band and its notifications come back, one at a time. */
    private final Device link = new Device() {
        public void writeCmd(Command command) {
            written.add(command);
            toBand.add(command.data);
        }

        public void writeCmd(Command.Callback callback, Command command) {
            if (command.characteristicUUID.equals(CmdSender.BASIC_NOTIFY_UUID)) {
                notify = callback;
                notifyCmd = command;
            }
        }

        public void disconnect() {
        }
    };

    @Before
    public void setUp() {
        // SoftwareManager is shared between tests, so versions from an earlier bind would carry
        // into the next test without this reset.
        SoftwareManager.reSet();
        band.setOut(toPhone::add);
        // The proxy returns null for every method and records the call instead of acting on it.
        handler = new CmdHandler((CmdCallback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{CmdCallback.class}, (proxy, method, args) -> {
                    Object[] call = new Object[1 + (args == null ? 0 : args.length)];
                    call[0] = method.getName();
                    if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                    calls.add(call);
                    return null;
                }));
        sender = new CmdSender(link);
        handler.cmdSender = sender;
        sender.initCommands();
    }

    private void pump() {
        // All pending writes reach the band before any notification is delivered; acknowledgements
        // written while a notification is handled refill toBand and keep the loop going.
        while (!toBand.isEmpty() || !toPhone.isEmpty()) {
            if (!toBand.isEmpty()) band.write(toBand.poll());
            else deliver(toPhone.poll());
        }
    }

    /**
     * Wraps the bytes as a value of the notify characteristic and hands them to the captured
     * callback, as an arriving notification would be.
     */
    private void deliver(byte[] value) {
        BluetoothGattCharacteristic c = new BluetoothGattCharacteristic(CmdSender.BASIC_NOTIFY_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
        c.setValue(value);
        notify.success(handler, notifyCmd, c);
    }

    private Object[] last(String name) {
        // Searching from the end returns the newest call of that name, so earlier calls of the
        // same callback are ignored.
        for (int i = calls.size() - 1; i >= 0; i--) {
            if (calls.get(i)[0].equals(name)) return calls.get(i);
        }
        throw new AssertionError(name + " not called: " + names());
    }

    private List<Object> names() {
        List<Object> names = new ArrayList<>();
        for (Object[] call : calls) names.add(call[0]);
        return names;
    }

    /**
     * Only hour and label vary; minute 30, repeat 0x1F and vibration 5 are fixed so read-backs can
     * be checked against constants.
     */
    private static Alarm alarm(int hour, String label) {
        Alarm alarm = new Alarm();
        alarm.setType(ClockMode.GENERAL);
        alarm.setOpened(SwithMode.ON);
        alarm.setHour(hour);
        alarm.setMunite(30);
        alarm.setRepeat(0x1F);
        alarm.setVibrationTime(5);
        alarm.setContent(label);
        return alarm;
    }

    @Test
    public void requestsBecomeFrames() {
        sender.setSportTarget(8000);
        sender.readSportTarget();
        // 8000 is 0x1F40, sent low byte first as 0x40 0x1F and padded to four bytes; the last byte
        // is the XOR of the bytes between it and 0xAB: 0x01 XOR 0x04 XOR 0x40 XOR 0x1F = 0x5A.
        assertArrayEquals(new byte[]{(byte) 0xAB, 0x01, 0, 4, 0, 0x40, 0x1F, 0, 0, 0x5A}, written.get(0).data);
        // The same XOR rule gives 0x01 XOR 0x02 = 0x03 for the read.
        assertArrayEquals("a read: flag 2, no payload", new byte[]{(byte) 0xAB, 0x01, 2, 0, 0, 3}, written.get(1).data);
        assertEquals(CmdSender.BASIC_WRITE_UUID, written.get(0).characteristicUUID);
        pump();
        // Argument 1 of the callback is the target, so the band's answer to the read must echo the
        // value set above.
        assertEquals(8000, last("onTargetReceived")[1]);
    }

    @Test
    public void alarmListGoesOutInSeveralWritesAndReadsBack() {
        sender.setClock(Arrays.asList(alarm(7, "a"), alarm(8, "b"), alarm(9, "c"), alarm(10, "d")));
        assertTrue(written.size() > 1);
        // The alarm list has to be split so each write fits in 20 bytes.
        for (Command command : written) assertTrue(command.data.length <= 20);
        sender.readClock();
        pump();
        @SuppressWarnings("unchecked")
        List<Alarm> alarms = (List<Alarm>) last("onClockReceived")[1];
        assertEquals(4, alarms.size());
        assertEquals(10, alarms.get(3).getHour());
        assertEquals(30, alarms.get(3).getMunite());
        assertEquals(SwithMode.ON, alarms.get(3).getOpened());
        assertEquals(0x1F, alarms.get(3).getRepeat());
    }

    /** An adapter that accepts the request to turn on but stays off (the user refuses). */
    @Implements(BluetoothAdapter.class)
    public static class ShadowAdapterStaysOff extends ShadowBluetoothAdapter {
        @Implementation
        protected boolean enable() {
            return true;
        }
    }

    @Test
    @Config(shadows = ShadowAdapterStaysOff.class)
    public void phoneAddressForBindReturnsWhenBluetoothStaysOff() throws Exception {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        // The lookup runs on its own thread so that a wait for Bluetooth that never ends fails the
        // assertion instead of hanging the test.
        Thread reader = new Thread(ContextUtil::getLocalMacAddress);
        reader.setDaemon(true);
        reader.start();
        // Gives the lookup up to 10 seconds; if the thread is still alive afterwards, the lookup
        // never returned.
        reader.join(10000);
        assertFalse(reader.isAlive());
    }

    @Test
    public void bindReportsVersionsFeaturesAndAcks() {
        // Only these two feature bits are set; the asserts further down expect sports and weather
        // to be available and blood pressure not.
        band.features = 0x2000 | 0x0020;
        sender.bindDevice(true, "860000000000001", "02:00:00:00:00:00", LanguageMode.EN, "");
        assertEquals(1000, written.get(0).delay);
        pump();
        Object[] bind = last("onBindReceived");
        assertEquals(ResultMode.SUCCESS, bind[1]);
        assertEquals("1.1.23", bind[2]);
        assertEquals("1.0.2", bind[3]);
        assertEquals("2.4", SoftwareManager.getManager().getDeviceSoftwareInfo().getProtocolVersion());
        assertTrue(sender.getAvailableFunctions().availableSports());
        assertTrue(sender.getAvailableFunctions().availableWeather());
        assertFalse(sender.getAvailableFunctions().availableBloodPress());
        // acks lists the band's acknowledged messages in order; here the bind answer is the only
        // one.
        assertEquals("bind answer asked for an ACK", Arrays.asList(0x61), band.acks);
        Object[] battery = last("onBatteryReceived");
        assertEquals(BatteryMode.NORMAL, battery[1]);
        assertEquals(80, battery[2]);
    }

    @Test
    public void syncDeliversTheDaysSportsAndSleep() {
        band.day.add(Calendar.DAY_OF_MONTH, -1);
        band.sports.add(new int[]{600, 1, 30, 1200, 900, 50});
        band.sleep.add(new int[]{1380, 0});
        band.sleep.add(new int[]{60, 1});
        band.sleep.add(new int[]{240, 2});
        sender.syncData(SyncDataMode.ALL);
        pump();
        @SuppressWarnings("unchecked")
        Sports sports = ((List<Sports>) last("onSportsDataReceived")[1]).get(0);
        assertEquals(600, sports.getTimestamps());
        assertEquals(1200, sports.getStep());
        assertEquals(900, sports.getDistance());
        assertEquals(30, sports.getSportsTime());
        SleepBean sleep = (SleepBean) last("onSleepDataReceived")[1];
        // The sleep totals follow from the gaps between the entries' first values, wrapping at
        // 1440: 1380 to 60 is 120 and 60 to 240 is 180; the first and last values become start and
        // end.
        assertEquals("deep sleep over midnight", 120, sleep.getDeepSleepTime());
        assertEquals(180, sleep.getLightSleepTime());
        assertEquals(1380, sleep.getsTime());
        assertEquals(240, sleep.geteTime());
        assertEquals(SyncStatusMode.FINISH, last("onSyncStatusReceived")[1]);
        // The sync ends with exactly these two acknowledgements, in this order.
        assertEquals(Arrays.asList(0x22, 0x23), band.acks);
    }

    @Test
    public void messageSwitchesAndHeartrateAlarmReadBack() {
        List<MsgSwith> list = new ArrayList<>();
        for (MessageMode mode : MessageMode.values()) {
            MsgSwith item = new MsgSwith();
            item.setType(mode);
            item.setMode(mode == MessageMode.QQ || mode == MessageMode.OTHER ? SwithMode.ON : SwithMode.OFF);
            list.add(item);
        }
        sender.setMessageSwitch(list);
        sender.readMessageSwitch();
        sender.setHeartrateAlarm(SwithMode.ON, 150);
        sender.readHeartrateAlarm();
        pump();
        @SuppressWarnings("unchecked")
        List<MsgSwith> read = (List<MsgSwith>) last("onMessageSwitchReceived")[1];
        // list was filled in values() order, so each item's ordinal indexes its own entry there.
        for (MsgSwith item : read) assertEquals(item.getType().name(), list.get(item.getType().ordinal()).getMode(), item.getMode());
        Object[] alarm = last("onHeartrateAlarmReceived");
        assertEquals(SwithMode.ON, alarm[1]);
        assertEquals(150, alarm[2]);
    }

    @Test
    public void notificationsSplitOrMergedStillDecode() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Both frames go into one buffer instead of toPhone, so the test can cut the bytes at
        // chosen points.
        band.setOut(piece -> stream.write(piece, 0, piece.length));
        band.send(0x01, 0, new byte[]{0x10, 0x27, 0, 0});
        band.send(0x27, 0, new byte[]{1, 55});
        byte[] all = stream.toByteArray();
        // Two bytes arrive ahead of both frames; the asserts only pass if they do not upset
        // decoding of what follows.
        deliver(new byte[]{0x00, 0x13});
        // The cuts split the first frame after 3 bytes and leave the second frame's last 2 bytes
        // alone, so the middle piece holds the end of one frame and the start of the other.
        deliver(Arrays.copyOfRange(all, 0, 3));
        deliver(Arrays.copyOfRange(all, 3, all.length - 2));
        deliver(Arrays.copyOfRange(all, all.length - 2, all.length));
        assertEquals(10000, last("onTargetReceived")[1]);
        assertEquals(BatteryMode.CHARGING, last("onBatteryReceived")[1]);
        assertEquals(55, last("onBatteryReceived")[2]);
    }

    @Test
    public void backgroundTransferRunsToFinish() {
        Bitmap bitmap = Bitmap.createBitmap(12, 10, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        byte[] file = ImageBinUtils.getPackBuffer(bitmap, 1);
        sender.setOtaFile(file);
        pump();
        assertEquals(Command.CommandType.WRITE_NO_RESPONSE, written.get(0).type);
        List<Object> modes = new ArrayList<>();
        // Argument 1 of every recorded call is collected, so any other callback during the
        // transfer would show up in this list.
        for (Object[] call : calls) modes.add(call[1]);
        // At 128 bytes per chunk, 275 bytes go out as 128, 128 and 19, which gives three PROGRESS
        // calls between START and FINISH.
        assertEquals("275 bytes in chunks of 128", Arrays.asList(OtaMode.START, OtaMode.PROGRESS,
                OtaMode.PROGRESS, OtaMode.PROGRESS, OtaMode.FINISH), modes);
        assertEquals(100f, (Float) last("onOtaUpdateReceived")[2], 0f);
        assertArrayEquals(file, band.file);
    }
}
