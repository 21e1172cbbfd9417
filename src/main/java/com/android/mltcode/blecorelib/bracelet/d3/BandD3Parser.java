/*
 * Decodes response frames from a wristband and turns each payload into beans or enum values that
 * it hands to a CmdCallback. paserResponse is the single entry point. It formats the command id as
 * two uppercase hex digits and uses reflection to call the private method named receive0x plus
 * those digits. Each handler reads its payload in order through a fresh Packparser and reports the
 * result through callbacks. Many handlers then call sendResonse, which sends an acknowledgement
 * only when the frame asked for one. setCallbacks must run first, because it supplies both the
 * callback sink and the CmdHandler whose cmdSender sends ACKs and stores device capabilities.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.BackgroundBean;
import com.android.mltcode.blecorelib.bean.BloodOxygen;
import com.android.mltcode.blecorelib.bean.BloodPressure;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.Person;
import com.android.mltcode.blecorelib.bean.Sleep;
import com.android.mltcode.blecorelib.bean.SleepBean;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.blecorelib.bean.SportsReult;
import com.android.mltcode.blecorelib.bean.SprotProcessBean;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.cmd.CmdCallback;
import com.android.mltcode.blecorelib.imp.CmdHandler;
import com.android.mltcode.blecorelib.mode.BatteryMode;
import com.android.mltcode.blecorelib.mode.CallStatusMode;
import com.android.mltcode.blecorelib.mode.ClockMode;
import com.android.mltcode.blecorelib.mode.DisplayAbleMode;
import com.android.mltcode.blecorelib.mode.DisplayMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.OtaMode;
import com.android.mltcode.blecorelib.mode.ResultMode;
import com.android.mltcode.blecorelib.mode.SexMode;
import com.android.mltcode.blecorelib.mode.SleepMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.mode.SyncStatusMode;
import com.android.mltcode.blecorelib.mode.TimeStyleMode;
import com.android.mltcode.blecorelib.ota.SoftwareManager;
import com.android.mltcode.blecorelib.pack.Packparser;
import com.android.mltcode.blecorelib.utils.ContextUtil;
import com.android.mltcode.blecorelib.utils.DebugLogger;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;

public class BandD3Parser {
    /**
     * Log tag used by receive0xC4, paserSleep and receive0x61.
     */
    private final String TAG = "WristbandParser";

    /**
     * Listener that receives every decoded result. It is copied from the CmdHandler in
     * setCallbacks and stays null until then, so a frame parsed before that call throws inside the
     * handler and is only printed.
     */
    private CmdCallback callbacks;
    /**
     * Gives access to cmdSender, which sends ACKs, holds the available-function flags read by
     * receive0x0C, and receives the capability value from receive0x61.
     */
    private CmdHandler commManager;

    public BandD3Parser() {
    }

    /**
     * Both fields come from the same handler. Calling this again replaces the listener and the
     * sender together.
     */
    public void setCallbacks(CmdHandler commManager) {
        this.callbacks = commManager.getCallbacks();
        this.commManager = commManager;
    }

    /**
     * Routes a frame to its handler by name, so renaming a receive0x method or changing its (byte,
     * byte, byte[]) signature makes its command id fall into the NoSuchMethodException branch. The
     * only trace of that is a printed stack trace. An exception thrown inside a handler, such as a
     * bad enum index or a short payload, arrives here wrapped in InvocationTargetException and is
     * printed. In that case the callback and ACK after the failing read do not happen.
     */
    public void paserResponse(final CmdBean cmd) {
        try {
            // Masking with 0xFF makes negative ids positive before formatting. For example, (byte)
            // 0xC1 is -63, which masks to 193 and formats as "c1", then "C1".
            String headStr = Integer.toHexString(cmd.getCmdId() & 0xFF).toUpperCase();
            // Single-digit ids need padding to match the method names. For example, id 0x0B
            // formats as "b" and becomes "0B".
            if (headStr.length() == 1) {
                headStr = "0" + headStr;
            }
            Method method = BandD3Parser.class.getDeclaredMethod("receive0x" + headStr, byte.class, byte.class, byte[].class);
            method.invoke(this, cmd.getCmdId(), cmd.getRequestAck(), cmd.getData());
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Blood-oxygen history. The payload starts with the date, so no leading bytes are skipped.
     */
    private void receive0x26(byte cmdId, byte requestAck, byte[] data) {
        paserBloodOxygen(cmdId, requestAck, data, 0);
    }

    /**
     * Layout after index: year offset, month, day, a count byte, then repeated records of a
     * readShortLH timestamp and a one-byte value. A year byte of 24 gives 2024.
     */
    private void paserBloodOxygen(byte cmdId, byte requestAck, byte[] data, int index) {
        Packparser packparser = new Packparser(data);
        packparser.skip(index);
        int year = packparser.readByte() + 2000;
        byte month = packparser.readByte();
        byte day = packparser.readByte();
        byte count = packparser.readByte();
        // A count of 0 ends parsing with no callback and no ACK. So does a count byte of 0x80 or
        // more, which is negative as a signed byte.
        if (count <= 0) {
            return;
        }

        // count only sizes the list. The loop runs until the payload is used up, so the number of
        // records comes from the data length.
        List<BloodOxygen> bloodOxygenList = new ArrayList<>(count);
        while (packparser.hasNext()) {
            BloodOxygen bloodOxygen = new BloodOxygen();
            // Every record shares the header date. For example, 2024, 3, 7 becomes "2024-03-07".
            bloodOxygen.setDate(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day));
            bloodOxygen.setTimestamps(packparser.readShortLH());
            bloodOxygen.setValue(packparser.readByte());
            bloodOxygenList.add(bloodOxygen);
        }
        callbacks.onBloodOxygenReceived(bloodOxygenList);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Blood-pressure history. The payload starts with the date.
     */
    private void receive0x25(byte cmdId, byte requestAck, byte[] data) {
        paserBloodPressure(cmdId, requestAck, data, 0);
    }

    /**
     * Same header as paserBloodOxygen. Each record is a timestamp followed by the low value and
     * then the high value, each read through readByteToInt.
     */
    private void paserBloodPressure(byte cmdId, byte requestAck, byte[] data, int index) {
        Packparser packparser = new Packparser(data);
        packparser.skip(index);
        int year = packparser.readByte() + 2000;
        byte month = packparser.readByte();
        byte day = packparser.readByte();
        byte count = packparser.readByte();
        if (count <= 0) {
            return;
        }

        List<BloodPressure> bloodPressureList = new ArrayList<>(count);
        while (packparser.hasNext()) {
            BloodPressure bloodPressure = new BloodPressure();
            bloodPressure.setDate(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day));
            bloodPressure.setTimestamps(packparser.readShortLH());
            bloodPressure.setLow(packparser.readByteToInt());
            bloodPressure.setHigh(packparser.readByteToInt());
            bloodPressureList.add(bloodPressure);
        }
        callbacks.onBloodPressureReceived(bloodPressureList);
        sendResonse(cmdId, requestAck);

    }

    /**
     * Message-notification switches. Nothing is acknowledged here.
     */
    private void receive0x40(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        long infos;
        // A payload of four or more bytes is read as a long bit mask through readIntLHToLong. A
        // shorter payload is read through readShortLH.
        if (data.length >= 4) {
            infos = packparser.readIntLHToLong();
        } else {
            infos = packparser.readShortLH();
        }
        MessageMode[] modes = MessageMode.values();
        List<MsgSwith> list = new ArrayList<>(modes.length);
        // Each MessageMode uses the bit at its own ordinal position. For example, a mask of 0x5
        // turns on ordinals 0 and 2.
        for (int i = 0; i < modes.length; i++) {
            MsgSwith msgSwith = new MsgSwith();
            msgSwith.setType(modes[i]);
            if (msgSwith.getType() == MessageMode.OTHER) {
                // OTHER ignores its own ordinal position. It is on when any bit from 31 upward is
                // set. For example, 0x80000005 turns OTHER on along with ordinals 0 and 2.
                if ((infos & ~0x7fffffffL) > 0) {
                    msgSwith.setMode(SwithMode.ON);
                } else {
                    msgSwith.setMode(SwithMode.OFF);
                }
            } else {
                if ((infos & 1 << i) > 0) {
                    msgSwith.setMode(SwithMode.ON);
                } else {
                    msgSwith.setMode(SwithMode.OFF);
                }
            }
            list.add(msgSwith);
        }
        callbacks.onMessageSwitchReceived(list);
    }


    /**
     * All-day heart-rate setting. Java evaluates arguments left to right, so the first byte
     * selects the SwithMode and the second is the value, masked to 0-255.
     */
    private void receive0x0B(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        callbacks.onAlldayHeartrateReceived(SwithMode.values()[packparser.readByte()], packparser.readByte() & 0xff);
    }

    /**
     * Heart-rate alarm. The switch byte comes first, then the threshold, masked to 0-255. A switch
     * byte outside the SwithMode range throws, and that is caught in paserResponse.
     */
    private void receive0x0A(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        callbacks.onHeartrateAlarmReceived(SwithMode.values()[packparser.readByte()], packparser.readByte() & 0xff);
    }

    /**
     * Do-not-disturb window. Five bytes in order: switch, start hour, start minute, end hour, end
     * minute. No ACK is sent.
     */
    private void receive0x05(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        NotRemind notRemind = new NotRemind();
        notRemind.setOpened(SwithMode.values()[packparser.readByte()]);
        notRemind.setStartHour(packparser.readByte());
        notRemind.setStartMin(packparser.readByte());
        notRemind.setEndHour(packparser.readByte());
        notRemind.setEndMin(packparser.readByte());
        callbacks.onNotRemindReceied(notRemind);
    }

    /**
     * Battery report. The first byte indexes BatteryMode and the second is passed through as a
     * signed byte.
     */
    private void receive0x27(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        callbacks.onBatteryReceived(BatteryMode.values()[packparser.readByte()], packparser.readByte());
    }

    /**
     * Step target, read as one readIntLH value.
     */
    private void receive0x01(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        int step = packparser.readIntLH();
        callbacks.onTargetReceived(step);
    }

    /**
     * Answer to an OTA start request. State 0 reports REJECT. State 1 carries the packet size and
     * the resume offset. Any other state is ignored.
     */
    private void receive0xC1(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        byte state = packparser.readByte();
        if (state == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.REJECT, 0);
        } else if (state == 1) {
            // The order matters. The packet size is stored on the UIupdate singleton first, then
            // setOffset returns the value reported as START progress, and only then is the next
            // chunk written.
            int max = packparser.readIntLH();
            int offset = packparser.readIntLH();
            UIupdate.getUiUpdate().setPackMaxSize(max);
            callbacks.onOtaUpdateReceived(OtaMode.START, UIupdate.getUiUpdate().setOffset(offset));
            UIupdate.getUiUpdate().writeNextData();
        }
    }

    /**
     * Per-chunk OTA confirmation with the device's current offset. Type 0 also reports the
     * progress value that setOffset returns. Other types only move the offset. Both cases write
     * the next chunk, which keeps the transfer going.
     */
    private void receive0xC3(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        byte type = packparser.readByte();
        int offset = packparser.readIntLH();
        if (type == 0) {
            float percent = UIupdate.getUiUpdate().setOffset(offset);
            callbacks.onOtaUpdateReceived(OtaMode.PROGRESS, percent);
        } else {
            UIupdate.getUiUpdate().setOffset(offset);
        }
        UIupdate.getUiUpdate().writeNextData();
    }

    /**
     * Only logs the status byte. There is no callback and no ACK.
     */
    private void receive0xC4(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        byte type = packparser.readByte();
        DebugLogger.d(TAG, "receive0xC4 " + type);
    }

    /**
     * End of OTA. State 0 reports FINISH at 100 and any other state reports ERROR. setHeadLen runs
     * after either outcome.
     */
    private void receive0xC5(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        byte state = packparser.readByte();
        if (state == 0) {
            callbacks.onOtaUpdateReceived(OtaMode.FINISH, 100);
        } else {
            callbacks.onOtaUpdateReceived(OtaMode.ERROR, 0);
        }
        UIupdate.getUiUpdate().setHeadLen();
    }

    /**
     * Time-style switches in bits 0-6 of the first byte. Bit i maps to TimeStyleMode ordinal i.
     * For example, 0x05 turns on styles 0 and 2. This needs at least seven TimeStyleMode
     * constants.
     */
    private void receive0x0D(byte cmdId, byte requestAck, byte[] data) {
        byte infos = data[0];
        ArrayList<TimeStyleItem> list = new ArrayList<>(7);
        for (int i = 0; i < 7; i++) {
            TimeStyleItem item = new TimeStyleItem();
            if ((infos & 1 << i) > 0) {
                item.setMode(SwithMode.ON);
            } else {
                item.setMode(SwithMode.OFF);
            }
            item.setStyleMode(TimeStyleMode.values()[i]);
            list.add(item);
        }
        callbacks.onTimeStyleReceived(list);
    }

    /**
     * Screen layout. A mask of enabled screens is followed by the display order.
     */
    private void receive0x0C(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);

        List<DisplayItem> displayItems;
        int count;
        // Devices that report sports support have 16 screens and others have 11. Only that many
        // mask bits and DisplayMode values are used.
        if (commManager.cmdSender.getAvailableFunctions().availableSports()) {
            count = 16;
        } else {
            count = 11;
        }
        displayItems = new ArrayList<>(count);
        short enableMask = packparser.readShortLH();
        for (int i = 0; i < count; i++) {
            DisplayItem item = new DisplayItem();
            if ((enableMask & 1 << i) > 0) {
                item.setEnabled(DisplayAbleMode.ENABLE);
            } else {
                item.setEnabled(DisplayAbleMode.DISABLE);
            }
            item.setDisplayMode(DisplayMode.values()[i]);
            displayItems.add(item);
        }

        // This byte is read only to move past it.
        packparser.readByte();
        int index = 0;
        // Each remaining byte is a 1-based screen number. Its position among the valid entries
        // becomes its index. For example, bytes 3, 1 give screen ordinal 2 index 0 and ordinal 0
        // index 1. Out-of-range numbers are skipped without using up an index.
        while (packparser.hasNext()) {
            int mode = packparser.readByte() - 1;
            if (mode < displayItems.size() && mode >= 0) {
                displayItems.get(mode).setIndex(index);
                displayItems.get(mode).setDisplay(true);
                index++;
            }
        }
        // Sorting by index puts the listed screens in device order. Unlisted items keep whatever
        // index DisplayItem starts with.
        Collections.sort(displayItems, new Comparator<DisplayItem>() {
            @Override
            public int compare(DisplayItem o1, DisplayItem o2) {
                return o1.getIndex() - o2.getIndex();
            }
        });
        callbacks.onDisplayItemsReceived(displayItems);
    }

    /**
     * Gesture switches. Bit 0 selects the first SwithMode and bit 1 the second. A set bit maps to
     * ordinal 1 and a clear bit to ordinal 0.
     */
    private void receive0x08(byte cmdId, byte requestAck, byte[] data) {
        byte infos = data[0];
        callbacks.onGestureSwitchReceived(SwithMode.values()[(infos & 1) > 0 ? 1 : 0],
                SwithMode.values()[(infos & 2) > 0 ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Notice ways, using the same two-bit layout as receive0x08.
     */
    private void receive0x06(byte cmdId, byte requestAck, byte[] data) {
        byte infos = data[0];
        callbacks.onNoticeWaysReceived(SwithMode.values()[(infos & 1) > 0 ? 1 : 0], SwithMode.values()[(infos & 2) > 0 ? 1 : 0]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Alarm list in the long format, where each alarm carries a text label. The first byte is
     * skipped.
     */
    private void receive0x0F(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.readByte();
        List<Alarm> alarms = new ArrayList<>();
        // Each record needs at least seven header bytes: type, valid, hour, minute, repeat,
        // vibrate time and label length. The check covers only the header, not the label bytes
        // after it.
        while (packparser.hasNextLength(7)) {
            Alarm alarm = new Alarm();
            byte type = packparser.readByte();
            byte valid = packparser.readByte();
            byte hour = packparser.readByte();
            byte minute = packparser.readByte();
            byte repeat = packparser.readByte();
            byte vibrateTime = packparser.readByte();
            byte len = packparser.readByte();
            // The label is len bytes of GBK text. A zero length leaves the content unset, and a
            // length byte of 0x80 or more is negative, so it also skips the label.
            if (len > 0) {
                byte[] buf = new byte[len];
                for (int i = 0; i < len; i++) {
                    buf[i] = packparser.readByte();
                }
                try {
                    alarm.setContent(new String(buf, "GBK"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
            alarm.setType(ClockMode.values()[type]);
            alarm.setOpened(SwithMode.values()[valid]);
            alarm.setHour(hour);
            alarm.setMunite(minute);
            alarm.setRepeat(repeat);
            alarm.setVibrationTime(vibrateTime);
            alarms.add(alarm);
        }
        callbacks.onClockReceived(alarms);
        sendResonse(cmdId, requestAck);
    }


    /**
     * Alarm list in the short format. After one skipped byte, each alarm is five bytes: type,
     * valid, hour, minute, repeat. There is no label or vibrate time.
     */
    private void receive0x03(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        packparser.readByte();
        List<Alarm> alarms = new ArrayList<>();
        while (packparser.hasNext()) {
            Alarm alarm = new Alarm();
            byte type = packparser.readByte();
            byte valid = packparser.readByte();
            byte hour = packparser.readByte();
            byte minute = packparser.readByte();
            byte repeat = packparser.readByte();
            alarm.setType(ClockMode.values()[type]);
            alarm.setOpened(SwithMode.values()[valid]);
            alarm.setHour(hour);
            alarm.setMunite(minute);
            alarm.setRepeat(repeat);
            alarms.add(alarm);
        }
        callbacks.onClockReceived(alarms);
        sendResonse(cmdId, requestAck);
    }

    /**
     * User profile. Any positive sex byte means FEMALE and anything else means MALE. Age, walk
     * unit, height and weight follow as single bytes.
     */
    private void receive0x00(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        Person person = new Person();

        person.setSex(packparser.readByte() > 0 ? SexMode.FEMALE : SexMode.MALE);
        person.setAge(packparser.readByte());
        person.setWalkUnit(packparser.readByte());
        person.setHeight(packparser.readByte());
        person.setWeight(packparser.readByte());

        callbacks.onPersonReceived(person);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Sedentary reminder: switch, start hour and minute, end hour and minute, repeat byte, then
     * the duration through readShortLH.
     */
    private void receive0x04(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        packparser.skip(0);

        Longsit longsit = new Longsit();
        longsit.setMode(SwithMode.values()[packparser.readByte()]);
        longsit.setStartHour(packparser.readByte());
        longsit.setStartMin(packparser.readByte());
        longsit.setEndHour(packparser.readByte());
        longsit.setEndMin(packparser.readByte());
        longsit.setRepeat(packparser.readByte());
        longsit.setDuration(packparser.readShortLH());

        callbacks.onLongsitReceived(longsit);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Sync status from the first byte, used as a SyncStatusMode ordinal.
     */
    private void receive0x21(byte cmdId, byte requestAck, byte[] data) {
        byte state = data[0];
        // only a state value of 1 is reported
        if (state <= 0 || state > 1) {
            return;
        }
        callbacks.onSyncStatusReceived(SyncStatusMode.values()[state]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Daily sports records. The header has the same date and count as the health histories, but
     * count is not checked here and only sizes the list.
     */
    private void receive0x22(byte cmdId, byte requestAck, byte[] data) {

        Packparser packparser = new Packparser(data);
        int year = packparser.readByte() + 2000;
        byte month = packparser.readByte();
        byte day = packparser.readByte();
        byte count = packparser.readByte();

        List<Sports> list = new ArrayList<>(count);
        while (packparser.hasNext()) {
            Sports sports = new Sports();
            sports.setDate(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day));
            // Each record: timestamp, a SportsMode ordinal byte, sports time, then step, distance
            // and calorie as readIntLH values.
            int timestamps = packparser.readShortLH();
            sports.setTimestamps(timestamps);
            sports.setMode(SportsMode.values()[packparser.readByte()]);
            sports.setSportsTime(packparser.readShortLH());
            sports.setStep(packparser.readIntLH());
            sports.setDistance(packparser.readIntLH());
            sports.setCalorie(packparser.readIntLH());
            list.add(sports);
        }

        callbacks.onSportsDataReceived(list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Sleep history. The payload starts with the date.
     */
    private void receive0x23(byte cmdId, byte requestAck, byte[] data) {
        paserSleep(cmdId, requestAck, data, 0);
    }


    /**
     * @param index      装载数据的index
     */
    private void paserSleep(byte cmdId, byte requestAck, byte[] data, int index) {

        // Each record marks the point where a state begins. A Sleep segment is built from the
        // previous record's time and state up to the current record's time. N records therefore
        // give N-1 segments. For example, (60,1), (120,2), (180,0) gives 60-120 in mode 1 and
        // 120-180 in mode 2, and the final state only closes the last segment.
        Packparser packparser = new Packparser(data);
        packparser.skip(index);
        int year = packparser.readByte() + 2000;
        byte month = packparser.readByte();
        byte day = packparser.readByte();
        byte count = packparser.readByte();
        if (count <= 0) {
            return;
        }

        SleepBean sleepBean = new SleepBean();
        sleepBean.setDate(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day));

        // -1 means no previous record yet, so the first record only starts a segment.
        short last = -1;
        byte lastState = 0;
        while (packparser.hasNext()) {
            short timestaps = packparser.readShortLH();
            byte state = packparser.readByte();

            if (last >= 0) {
                Sleep sleep = new Sleep();
                sleep.setDate(sleepBean.getDate());
                sleep.setMode(SleepMode.values()[lastState]);
                sleep.setStartTimestamps(last);
                sleep.setEndTimestamps(timestaps);
                sleepBean.addSleep(sleep);
            }
            DebugLogger.d(TAG, "sleep state:" + state + " time:" + timestaps);
            last = timestaps;
            lastState = state;
        }
        callbacks.onSleepDataReceived(sleepBean);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Heart-rate history. The payload starts with the date.
     */
    private void receive0x24(byte cmdId, byte requestAck, byte[] data) {
        paserHeartRate(cmdId, requestAck, data, 0);

    }

    private void paserHeartRate(byte cmdId, byte requestAck, byte[] data, int index) {
        Packparser packparser = new Packparser(data);
        packparser.skip(index);
        int year = packparser.readByte() + 2000;
        byte month = packparser.readByte();
        byte day = packparser.readByte();
        byte count = packparser.readByte();


        // The date check runs before the count check. It records whether the data is for today
        // and, if so, the current minute of the day. For example, 10:30 gives 630.
        Calendar calendar = Calendar.getInstance();
        boolean now = false;
        int minute = 0;
        if (calendar.get(Calendar.YEAR) == year
                && calendar.get(Calendar.MONTH) + 1 == month
                && calendar.get(Calendar.DAY_OF_MONTH) == day) {
            now = true;
            minute = calendar.get(Calendar.HOUR_OF_DAY) * 60
                    + calendar.get(Calendar.MINUTE);
        }

        if (count <= 0) {
            return;

        }

        List<Heartrate> heartrateList = new ArrayList<>(count);
        while (packparser.hasNext()) {
            Heartrate heartrate = new Heartrate();
            heartrate.setDate(String.format(Locale.ENGLISH, "%d-%02d-%02d", year, month, day));
            int timestamps = packparser.readShortLH();
            heartrate.setTimestamps(timestamps);
            int rate = packparser.readByte() & 0xFF;
            heartrate.setHeartrate(rate);
            // For today's data, samples timed after the current minute are dropped. At 10:30 a
            // sample at 700 is left out and one at 600 is kept.
            if (now) {
                if (heartrate.getTimestamps() <= minute) {
                    heartrateList.add(heartrate);
                }
                continue;
            }
            heartrateList.add(heartrate);
        }
        callbacks.onHeartrateReceived(heartrateList);
        sendResonse(cmdId, requestAck);

    }

    /**
     * Summary of one workout. Times arrive in seconds and are shifted by
     * ContextUtil.getTimeZoneHour hours, then converted to milliseconds. For example, with an
     * offset of 8, start 1000000 becomes (1000000 - 28800) * 1000.
     */
    private void receive0x2E(byte cmdId, byte requestAck, byte[] data) {
        int timeZone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        SportsReult result = new SportsReult();
        long start = packparser.readIntLH() - timeZone * 60 * 60;
        result.setStartTime(start * 1000);
        // This byte is read only to move past it. The next byte is a 1-based SportsMode number, so
        // code 1 maps to ordinal 0.
        packparser.readByteToInt();
        int code = packparser.readByteToInt();
        code--;
        result.setSportsState(SportsMode.values()[code]);
        result.setEndTime((packparser.readIntLH() - timeZone * 60 * 60) * 1000l);
        result.setDuration(packparser.readIntLH());
        result.setStep(packparser.readIntLH());
        result.setDistance(packparser.readIntLH());
        result.setCalorie(packparser.readIntLH());
        result.setSportsTime(packparser.readIntLH());
        float speed = 0;
        // Speed arrives in hundredths. It is rebuilt through text as whole and fractional parts:
        // 1234 becomes "12.34" and then 12.34f. A parse failure leaves speed at 0.
        short speedHundredths = packparser.readShortLH();
        try {
            speed = Float.valueOf(String.format(
                    Locale.ENGLISH,
                    "%d.%02d",
                    speedHundredths / 100,
                    speedHundredths % 100));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        result.setSpeed(speed);
        result.setPace(packparser.readShortLH());
        result.setStepFrequency(packparser.readShortLH());
        result.setStride(packparser.readShortLH());
        result.setMaxHeart(packparser.readByteToInt());
        result.setAvgHeart(packparser.readByteToInt());
        callbacks.onSportsResultReceiver(result);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Heart-rate samples for a workout. The start time is shifted the same way as in receive0x2E,
     * and one byte after it is skipped.
     */
    private void receive0x2F(byte cmdId, byte requestAck, byte[] data) {
        int timeZone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long time = packparser.readIntLH() - timeZone * 60 * 60;
        packparser.readByteToInt();
        List<Heartrate> heartrates = new ArrayList<>();
        while (packparser.hasNextLength(2)) {
            Heartrate heartrate = new Heartrate();
            // Each sample gives a minute-of-day value and a heart rate. The hour is shifted by the
            // zone offset and wrapped once into 0-23. For example, 90 with offset 8 becomes 9:30,
            // or 570. With offset -3 it becomes 22:30, or 1350.
            int timestamps = packparser.readIntLH();
            int value = packparser.readByteToInt();
            int hour = timestamps / 60;
            int minute = timestamps % 60;
            hour += timeZone;
            if (hour >= 24) {
                hour = hour - 24;
            } else if (hour < 0) {
                hour += 24;
            }
            heartrate.setHeartrate(value);
            heartrate.setTimestamps(hour * 60 + minute);
            heartrates.add(heartrate);
        }
        callbacks.onSportsHeartReceiver(time * 1000, heartrates);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Metric pace samples for a workout. The count byte only sizes the list, and each readShortLH
     * value becomes one entry.
     */
    private void receive0x30(byte cmdId, byte requestAck, byte[] data) {
        int timeZone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long time = packparser.readIntLH() - timeZone * 60 * 60;
        int count = packparser.readByteToInt();
        List<Integer> list = new ArrayList<>(count);
        while (packparser.hasNextLength(2)) {
            list.add((int) packparser.readShortLH());
        }
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.METRIC, time * 1000, list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Same layout as receive0x30, reported as IMPERIAL.
     */
    private void receive0x31(byte cmdId, byte requestAck, byte[] data) {
        int timeZone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long time = packparser.readIntLH() - timeZone * 60 * 60;
        int count = packparser.readByteToInt();
        List<Integer> list = new ArrayList<>(count);
        while (packparser.hasNextLength(2)) {
            list.add((int) packparser.readShortLH());
        }
        callbacks.onSportsPeiSpeedReceive(SportsUnitMode.IMPERIAL, time * 1000, list);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Workout state change. A 1-based SportsMode number comes first and is shifted to an ordinal,
     * then a SportsState ordinal.
     */
    private void receive0x17(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        int index = packparser.readByteToInt();
        index--;
        int state = packparser.readByteToInt();
        callbacks.onSportsStateChangeReceive(SportsMode.values()[index], SportsState.values()[state]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Live workout progress. The time is shifted by the zone offset and converted to milliseconds.
     */
    private void receive0x18(byte cmdId, byte requestAck, byte[] data) {
        int timeZone = ContextUtil.getTimeZoneHour();
        Packparser packparser = new Packparser(data);
        long time = packparser.readIntLH() - timeZone * 60 * 60;
        int duration = packparser.readIntLH();
        int distance = packparser.readIntLH();
        // Integer division keeps only whole thousands. For example, 12345 gives 12.
        int calorie = packparser.readIntLH() / 1000;
        short speedHundredths = packparser.readShortLH();
        // Hundredths are rebuilt as in receive0x2E. There is no catch here, so a parse failure
        // ends up in paserResponse and skips the callback and the ACK.
        float speed = Float.valueOf(String.format(
                Locale.ENGLISH,
                "%d.%02d",
                speedHundredths / 100,
                speedHundredths % 100));
        short peiSpeed = packparser.readShortLH();
        int heartrate = packparser.readByteToInt();
        SprotProcessBean process = new SprotProcessBean();
        process.setTimestamp(time * 1000);
        process.setDuration(duration);
        process.setDistance(distance);
        process.setCalorie(calorie);
        process.setHeartRate(heartrate);
        process.setSpeed(speed);
        process.setPeiSpeed(peiSpeed);
        callbacks.onSportsProcessDataReceive(process);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Bind reply. On state 0 it reads optional version strings and the capability value, and it
     * always reports the result, syncs time, asks for the battery level and acknowledges.
     */
    private void receive0x61(byte cmdId, byte requestAck, byte[] data) {
        String verson = null;
        String devName = null;
        Packparser packparser = new Packparser(data);
        packparser.skip(0);
        byte state = packparser.readByte();
        if (state == 0) {
            String protocolVersion = null;
            // An optional 3-byte protocol version string. It is stored on the software info only
            // when the 10-byte version below is also present.
            if (packparser.hasNextLength(3)) {
                protocolVersion = parserVerson(packparser, 3);
            }
            if (packparser.hasNextLength(10)) {
                // The 10-byte firmware version is followed by one skipped byte and a protocol
                // byte. SoftwareManager turns these into the device's software info.
                verson = parserVerson(packparser, 10);
                packparser.skip(1);
                int protocol = packparser.readByteToInt();
                SoftwareManager.SoftwareInfo softwareInfo = SoftwareManager.parserFromDevice(verson, protocol);
                softwareInfo.setProtocolVersion(protocolVersion);
                SoftwareManager.getManager().deviceSoftwareInfo(softwareInfo);
            }
            int availableValue;
            // The capability value is read as readIntLH when CmdSender.getProtocolVersion is at
            // least 0x18, and as readShortLH otherwise. It is stored only when cmdSender is a
            // CmdSender.
            if (CmdSender.getProtocolVersion() >= 0x18) {
                availableValue = packparser.readIntLH();
            } else {
                availableValue = packparser.readShortLH();
            }
            if (commManager.cmdSender instanceof CmdSender) {
                ((CmdSender) commManager.cmdSender).setAvailableValue(availableValue);
            }
            // An optional 5-byte UI version string, parsed by SoftwareManager and also passed on
            // as devName.
            if (packparser.hasNextLength(5)) {
                devName = parserVerson(packparser, 5);
                SoftwareManager.getManager().setDeviceUiSoftwareInfo(SoftwareManager.parserUiVersion(devName));
            }
            DebugLogger.i(TAG, "verson=" + verson);
        }
        // Status bytes beyond the last ResultMode are reported as FAIL, so the enum lookup does
        // not throw for them.
        if (state >= ResultMode.values().length) {
            state = (byte) ResultMode.FAIL.ordinal();
        }
        callbacks.onBindReceived(ResultMode.values()[state], verson, devName);
        // Time sync and the battery read run after every bind reply, including failed ones.
        commManager.cmdSender.setSystemTime();
        commManager.cmdSender.readBattery();
        sendResonse(cmdId, requestAck);
    }

    /**
     * Reads exactly length bytes and drops every zero byte, not just trailing ones, before
     * decoding with the platform default charset. For example, 'V', '1', 0, 0 gives "V1". All
     * zeros give an empty string.
     */
    private String parserVerson(Packparser packparser, int length) {
        ArrayList<Byte> buf = new ArrayList<>();
        for (int i = 0; i < length; i++) {
            byte b = packparser.readByte();
            if (b != 0) {
                buf.add(b);
            }
        }
        if (buf.size() > 0) {
            byte[] temp = new byte[buf.size()];
            int i = 0;
            for (Byte item : buf) {
                temp[i++] = item;
            }
            return new String(temp);
        } else {
            return "";
        }
    }

    /**
     * Take-photo request. Only value 1 triggers the callback, but an ACK is sent either way.
     */
    private void receive0x81(byte cmdId, byte requestAck, byte[] data) {
        byte b = data[0];
        if (b == 1) {
            callbacks.onTakePhotoReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    /**
     * Find-phone request, with the same rule as receive0x81.
     */
    private void receive0x80(byte cmdId, byte requestAck, byte[] data) {
        byte b = data[0];
        if (b == 1) {
            callbacks.onFindPhoneReceived();
        }
        sendResonse(cmdId, requestAck);
    }

    /**
     * Call-state change. Values 0 and 1 map to CallStatusMode ordinals. Larger values return
     * without an ACK.
     */
    private void receive0x83(byte cmdId, byte requestAck, byte[] data) {
        byte b = data[0];
        if (b > 1) {
            return;
        }
        callbacks.onCallStateChangeReceived(CallStatusMode.values()[b]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Sports unit. Values above 1 are treated as 0 before the SportsUnitMode lookup.
     */
    private void receive0x13(byte cmdId, byte requestAck, byte[] data) {
        byte b = data[0];
        if (b > 1) {
            b = 0;
        }
        callbacks.onSportsUnitReceived(SportsUnitMode.values()[b]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Drink-water reminder switch. Values above 1 are treated as 0.
     */
    private void receive0x14(byte cmdId, byte requestAck, byte[] data) {
        byte b = data[0];
        if (b > 1) {
            b = 0;
        }
        callbacks.onDrinkWaterAlarmReceiver(SwithMode.values()[b]);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Background image specs: width, height, support and status, read with readShortLH in that
     * order. The result is posted on the default EventBus instead of going through callbacks.
     */
    private void receive0x1A(byte cmdId, byte requestAck, byte[] data) {
        Packparser packparser = new Packparser(data);
        short width = packparser.readShortLH();
        short height = packparser.readShortLH();
        short support = packparser.readShortLH();
        short status = packparser.readShortLH();

        BackgroundBean backgroundBean = new BackgroundBean();
        backgroundBean.setWidth(width);
        backgroundBean.setHeight(height);
        backgroundBean.setSupportValue(support);
        backgroundBean.setStatusValue(status);
        EventBus.getDefault().post(backgroundBean);
        sendResonse(cmdId, requestAck);
    }

    /**
     * Commands 0xA0 through 0xAF are all forwarded to receveTest.
     */
    private void receive0xA0(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA1(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA2(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA3(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA4(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA5(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA6(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA7(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA8(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xA9(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }


    private void receive0xAA(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAB(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAC(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }

    private void receive0xAD(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }



    private void receive0xAE(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }


    private void receive0xAF(byte cmdId, byte requestAck, byte[] data) {
        receveTest(cmdId, requestAck, data);
    }


    /**
     * The device acknowledges one of the app's commands, with the acknowledged id in the first
     * byte. Only 0x62 and 0xA7 are acted on: the link is closed and the CmdSender's unbind timeout
     * is removed. No ACK is sent back.
     */
    private void receive0xFF(byte cmdId, byte requestAck, byte[] data) {
        if (data == null || data.length < 1) {
            return;
        }
        int ackedCmdId = data[0] & 0xFF;
        switch (ackedCmdId) {
            case 0x62:
            case 0xA7: {
                callbacks.disConnectBle();
                if (commManager != null && commManager.cmdSender != null) {
                    if (commManager.cmdSender instanceof CmdSender) {
                        ((CmdSender) commManager.cmdSender).removeUnindTimeout();
                    }
                }
            }
            break;
        }

    }


    /**
     * The ACK goes out before the hex dump is reported.
     */
    private void receveTest(byte cmdId, byte requestAck, byte[] data) {
        sendResonse(cmdId, requestAck);
        callbacks.onTestDataReceived(true, debug(data));
    }

    /**
     * Only a request flag of exactly 1 sends an ACK. The ACK echoes the command id with status 0.
     */
    private void sendResonse(byte cmdid, byte requestAck) {
        if (requestAck == 1) {
            commManager.cmdSender.sendACK(cmdid, (byte) 0x00);
        }
    }

    /**
     * Uppercase hex with a trailing comma after each byte. For example, {0x01, (byte) 0xAB} gives
     * "01,AB,". An empty array gives "".
     */
    public String debug(byte[] bytes) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte item : bytes) {
            stringBuilder.append(String.format(Locale.ENGLISH, "%02X,", item & 0xFF));
        }
        return stringBuilder.toString();
    }
}
