/*
 * Turns settings and requests into D3 frames: each public method packs its values into a payload,
 * and frame wraps it with head, id, flags, length and an XOR check. Methods whose payload grows
 * with a list or text return the frame split into 20-byte pieces for separate writes; the rest
 * return one array. Writes use flags 0, and reads use FLAG_READ with an empty payload, except the
 * battery query, which carries its type byte. Instances keep no fields, and the only shared state
 * is the two charset constants, so the builders can be called in any order.
 */
package com.android.mltcode.blecorelib.bracelet.d3;

import com.android.mltcode.blecorelib.bean.Alarm;
import com.android.mltcode.blecorelib.bean.DisplayItem;
import com.android.mltcode.blecorelib.bean.Longsit;
import com.android.mltcode.blecorelib.bean.MsgSwith;
import com.android.mltcode.blecorelib.bean.NotRemind;
import com.android.mltcode.blecorelib.bean.TimeStyleItem;
import com.android.mltcode.blecorelib.bean.WeatherBean;
import com.android.mltcode.blecorelib.mode.GearBoxDirectMode;
import com.android.mltcode.blecorelib.mode.GearBoxMode;
import com.android.mltcode.blecorelib.mode.LanguageMode;
import com.android.mltcode.blecorelib.mode.MessageMode;
import com.android.mltcode.blecorelib.mode.SportsMode;
import com.android.mltcode.blecorelib.mode.SportsState;
import com.android.mltcode.blecorelib.mode.SportsUnitMode;
import com.android.mltcode.blecorelib.mode.SwithMode;
import com.android.mltcode.blecorelib.pack.Packparser;
import com.android.mltcode.blecorelib.utils.ContextUtil;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds the D3 command frames. Both directions use one frame layout:
 * <pre>
 * [0xAB][cmdId][flags][len u16 LE][payload: len bytes][check]
 * </pre>
 * flags bit 0: the sender asks for an ACK (0xFF [cmdId, result]); bit 1: a read request (the
 * band answers with the same cmdId and the setting's payload). check is the XOR of cmdId, flags,
 * length and payload. A write carries at most WRITE_SIZE bytes, so a longer frame goes out as
 * several writes and the receiver joins them again (BandD3Decoder). A setting's payload is the
 * one the band answers its read with.
 */
public class BandD3Pack {
    /**
     * Frame start marker; BandD3Decoder skips bytes until it finds it.
     */
    public static final byte HEAD = (byte) 0xAB;
    /**
     * No builder here sets this bit on its own frames.
     */
    public static final int FLAG_ACK = 0x01;
    /**
     * Set by read and by getWriteBattery.
     */
    public static final int FLAG_READ = 0x02;
    /** header (head, id, flags, length) and check bytes around the payload */
    public static final int HEAD_LEN = 5;
    /** bytes one write carries with the default ATT MTU */
    public static final int WRITE_SIZE = 20;

    /**
     * Only alarm labels in the 0x0F frame use GBK; every other text goes out as UTF-8.
     */
    private static final Charset GBK = Charset.forName("GBK");
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * One frame around the payload.
     */
    static byte[] frame(int cmdId, int flags, byte[] payload) {
        // Five header bytes, the payload and one check byte: a 3-byte payload makes a 9-byte
        // frame.
        byte[] frame = new byte[HEAD_LEN + payload.length + 1];
        frame[0] = HEAD;
        // Only the low byte of cmdId is kept.
        frame[1] = (byte) cmdId;
        frame[2] = (byte) flags;
        // Length low byte first, then high: 300 gives 0x2C, 0x01.
        frame[3] = (byte) payload.length;
        frame[4] = (byte) (payload.length >> 8);
        System.arraycopy(payload, 0, frame, HEAD_LEN, payload.length);
        // XOR from cmdId through the last payload byte, leaving out the head; the decoder checks
        // the same range.
        frame[frame.length - 1] = check(frame, 1, frame.length - 1);
        return frame;
    }

    /**
     * XOR of buffer[from] up to but not including buffer[to]; an empty range gives 0.
     */
    static byte check(byte[] buffer, int from, int to) {
        byte check = 0;
        for (int i = from; i < to; i++) {
            check ^= buffer[i];
        }
        return check;
    }

    /**
     * The frame cut into pieces of one write each.
     */
    static ArrayList<byte[]> split(byte[] frame) {
        ArrayList<byte[]> list = new ArrayList<>();
        // Pieces keep frame order and only the last may be short: a 45-byte frame gives 20, 20 and
        // 5.
        for (int i = 0; i < frame.length; i += WRITE_SIZE) {
            byte[] piece = new byte[Math.min(WRITE_SIZE, frame.length - i)];
            System.arraycopy(frame, i, piece, 0, piece.length);
            list.add(piece);
        }
        return list;
    }

    /**
     * Each int is cut to its low byte, so a two-byte field must be passed as value and value >> 8.
     */
    private static byte[] write(int cmdId, int... values) {
        byte[] payload = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            payload[i] = (byte) values[i];
        }
        return frame(cmdId, 0, payload);
    }

    /**
     * With an empty payload, every read frame is six bytes.
     */
    private static byte[] read(int cmdId) {
        return frame(cmdId, FLAG_READ, new byte[0]);
    }

    /**
     * A null enum goes out as 0, the same byte as the first constant.
     */
    private static int ordinal(Enum<?> mode) {
        return mode == null ? 0 : mode.ordinal();
    }

    public byte[] getWritePersonInfoBytes(int sex, int age, int walkUnit, int height, int weight) {
        // Five single-byte fields in argument order.
        return write(0x00, sex, age, walkUnit, height, weight);
    }

    public byte[] getReadPersonInfoBytes() {
        return read(0x00);
    }

    public byte[] getWriteSportTargetBytes(int target) {
        // Four bytes from Packparser.writeIntLH, low byte first like the other u32 fields here.
        byte[] payload = new byte[4];
        new Packparser(payload).writeIntLH(target);
        return frame(0x01, 0, payload);
    }

    public byte[] getReadSportTargetBytes() {
        return read(0x01);
    }

    /**
     * The band keeps local time: seconds since 1970 as if the local zone were UTC.
     */
    public byte[] getWriteSysTimeBytes() {
        byte[] payload = new byte[4];
        // getTimeZoneHour is taken as whole hours times 3600; if it returns 8, 28800 seconds are
        // added before the cast to int.
        new Packparser(payload).writeIntLH((int) (System.currentTimeMillis() / 1000
                + ContextUtil.getTimeZoneHour() * 3600));
        return frame(0x02, 0, payload);
    }

    public byte[] getWriteHourFormat(boolean is24Hour) {
        return write(0x0E, is24Hour ? 1 : 0);
    }

    /**
     * [temperature][pm25 u16][days]{weather index, high, low}*[city length][city UTF-8]
     */
    public ArrayList<byte[]> getWriteWeatherBytes(String cityName, int todayTime, int weatherCode,
                                                  List<WeatherBean> weaBeans) {
        // A null city sends a zero length and no name bytes.
        byte[] city = cityName == null ? new byte[0] : cityName.getBytes(UTF8);
        // Five fixed bytes, three per day, then the name: two days and a 6-byte city need 17.
        byte[] payload = new byte[5 + weaBeans.size() * 3 + city.length];
        Packparser pack = new Packparser(payload);
        pack.writeByte((byte) todayTime);
        pack.writeShortLH((short) weatherCode);
        // The day count is one byte, so only its low 8 bits are sent.
        pack.writeByte((byte) weaBeans.size());
        for (WeatherBean bean : weaBeans) {
            pack.writeByte((byte) ContextUtil.getWeatherIndex(bean.getWeather()));
            // Temperatures are cast to a byte, so a value below zero travels as two's complement,
            // e.g. -5 as 0xFB.
            pack.writeByte((byte) bean.getHigh());
            pack.writeByte((byte) bean.getLow());
        }
        pack.writeByte((byte) city.length);
        // Name bytes are copied straight into the tail, right after the length byte Packparser
        // wrote last.
        System.arraycopy(city, 0, payload, payload.length - city.length, city.length);
        return split(frame(0x28, 0, payload));
    }

    public byte[] getReadBackgroundStatusBytes() {
        return read(0x1A);
    }

    public byte[] getSetBackgroundStatusBytes(int width, int height, int support, int status) {
        // Four 16-bit fields, 8 bytes in all.
        byte[] payload = new byte[8];
        Packparser pack = new Packparser(payload);
        pack.writeShortLH((short) width);
        pack.writeShortLH((short) height);
        pack.writeShortLH((short) support);
        pack.writeShortLH((short) status);
        return frame(0x1A, 0, payload);
    }

    /**
     * [count]{type, valid, hour, minute, repeat}*
     */
    public ArrayList<byte[]> getWriteAlarmInfoBytes(List<Alarm> alarms) {
        // One count byte plus five per alarm: three alarms need 16.
        byte[] payload = new byte[1 + alarms.size() * 5];
        Packparser pack = new Packparser(payload);
        pack.writeByte((byte) alarms.size());
        for (Alarm alarm : alarms) {
            writeAlarm(pack, alarm);
        }
        return split(frame(0x03, 0, payload));
    }

    /**
     * [count]{type, valid, hour, minute, repeat, vibration time, label length, GBK label}*
     */
    public ArrayList<byte[]> getWriteAlarmInfoSetVibrationBytes(List<Alarm> alarms) {
        // A first pass encodes every label so the payload size is known before writing; labels
        // stays index-aligned with alarms.
        List<byte[]> labels = new ArrayList<>();
        int length = 1;
        for (Alarm alarm : alarms) {
            byte[] label = alarm.getContent() == null ? new byte[0] : alarm.getContent().getBytes(GBK);
            labels.add(label);
            // Seven fixed bytes per alarm plus its label: one alarm with a 4-byte label makes 1 +
            // 11 = 12.
            length += 7 + label.length;
        }
        byte[] payload = new byte[length];
        Packparser pack = new Packparser(payload);
        pack.writeByte((byte) alarms.size());
        for (int i = 0; i < alarms.size(); i++) {
            writeAlarm(pack, alarms.get(i));
            pack.writeByte((byte) alarms.get(i).getVibrationTime());
            // The label length is one byte, so only its low 8 bits are sent.
            pack.writeByte((byte) labels.get(i).length);
            for (byte b : labels.get(i)) {
                pack.writeByte(b);
            }
        }
        return split(frame(0x0F, 0, payload));
    }

    /**
     * Shared by both alarm frames, so an entry's first five bytes match in 0x03 and 0x0F.
     */
    private static void writeAlarm(Packparser pack, Alarm alarm) {
        pack.writeByte((byte) ordinal(alarm.getType()));
        pack.writeByte((byte) ordinal(alarm.getOpened()));
        pack.writeByte((byte) alarm.getHour());
        pack.writeByte((byte) alarm.getMunite());
        pack.writeByte((byte) alarm.getRepeat());
    }

    public byte[] getReadAlarmInfoBytes() {
        return read(0x03);
    }

    public byte[] getReadAlarmInfoSetVibrationBytes() {
        return read(0x0F);
    }

    public byte[] getSettingLongsitBytes(Longsit longsit) {
        // Eight bytes; duration is the only field split into low and high bytes.
        return write(0x04, ordinal(longsit.getMode()), longsit.getStartHour(), longsit.getStartMin(),
                longsit.getEndHour(), longsit.getEndMin(), longsit.getRepeat(),
                longsit.getDuration(), longsit.getDuration() >> 8);
    }

    public byte[] getReadLongsitBytes() {
        return read(0x04);
    }

    public byte[] getVibratBytes(int vibrate, int screen) {
        // Two switches in one byte, vibrate in bit 0 and screen in bit 1: 1 and 1 give 3. Each
        // must be 0 or 1, or the bits overlap.
        return write(0x06, vibrate | screen << 1);
    }

    public byte[] getReadVibratBytes() {
        return read(0x06);
    }

    public byte[] getVibratLevelBytes(int level) {
        return write(0x07, level);
    }

    public byte[] getNotremindBytes(NotRemind notRemind) {
        // Five bytes: switch ordinal, then start hour, start minute, end hour, end minute.
        return write(0x05, ordinal(notRemind.getOpened()), notRemind.getStartHour(),
                notRemind.getStartMin(), notRemind.getEndHour(), notRemind.getEndMin());
    }

    public byte[] getReadNotremindBytes() {
        return read(0x05);
    }

    public byte[] getWristBytes(int handUp, int turnWrist) {
        // handUp in bit 0 and turnWrist in bit 1, as with vibration.
        return write(0x08, handUp | turnWrist << 1);
    }

    public byte[] getReadWristBytes() {
        return read(0x08);
    }

    /**
     * The band acknowledges the reset (0xFF [0xA7]) and drops the link.
     */
    public byte[] getResetFactoryBytes(int mode) {
        // mode goes out as one byte.
        return write(0xA7, mode);
    }

    public byte[] getHeartRateAlarmBytes(int enable, int value) {
        // Two bytes: switch, then threshold.
        return write(0x0A, enable, value);
    }

    public byte[] getReadHeartRateAlarmBytes() {
        return read(0x0A);
    }

    public byte[] getHeartRateAllDayBytes(int enable, int interval) {
        // Two bytes: switch, then interval.
        return write(0x0B, enable, interval);
    }

    public byte[] getReadHeartRateAllDayBytes() {
        return read(0x0B);
    }

    public byte[] getReadDisplayBytes() {
        return read(0x0C);
    }

    /**
     * [enable mask u16][count]{page code = DisplayMode ordinal + 1}* in display order
     */
    public ArrayList<byte[]> getDisplayBytes(short itemEnable, List<DisplayItem> items) {
        // Two mask bytes, one count byte and one byte per page.
        byte[] payload = new byte[3 + items.size()];
        Packparser pack = new Packparser(payload);
        pack.writeShortLH(itemEnable);
        pack.writeByte((byte) items.size());
        // List order is the order sent; DisplayItem.index is not read.
        for (DisplayItem item : items) {
            pack.writeByte((byte) (item.getDisplayMode().ordinal() + 1));
        }
        return split(frame(0x0C, 0, payload));
    }

    /**
     * One byte: bit i set when the item of TimeStyleMode ordinal i is on.
     */
    public byte[] getTimePageBytes(List<TimeStyleItem> items) {
        // Items not set to ON add nothing; with ordinals 0 and 2 ON the mask is 5.
        int mask = 0;
        for (TimeStyleItem item : items) {
            if (item.getMode() == SwithMode.ON) {
                // write keeps one byte, so only ordinals 0 to 7 reach the band.
                mask |= 1 << item.getStyleMode().ordinal();
            }
        }
        return write(0x0D, mask);
    }

    public byte[] getReadTimePageBytes() {
        return read(0x0D);
    }

    /**
     * The band answers with 0x21 and the day's records (0x22 to 0x26).
     */
    public byte[] getSyncRealdateBytes(int type) {
        // type goes out as one byte.
        return write(0x20, type);
    }

    /**
     * [type][UTF-8 text]
     */
    public ArrayList<byte[]> getNotifycationBytes(int type, String content) {
        // Null content sends the type byte alone.
        byte[] text = content == null ? new byte[0] : content.getBytes(UTF8);
        byte[] payload = new byte[1 + text.length];
        payload[0] = (byte) type;
        System.arraycopy(text, 0, payload, 1, text.length);
        // Split because the text may be longer than one write.
        return split(frame(0x41, 0, payload));
    }

    /**
     * u32 LE: bit MessageMode ordinal set when on, OTHER at bit 31.
     */
    public byte[] getMessagePushSwitchBytes(List<MsgSwith> list) {
        int mask = 0;
        for (MsgSwith item : list) {
            if (item.getMode() == SwithMode.ON) {
                // A null type on an ON item throws here. 1 << 31 sets the int's sign bit: OTHER
                // plus ordinal 3 gives 0x80000008.
                mask |= 1 << (item.getType() == MessageMode.OTHER ? 31 : item.getType().ordinal());
            }
        }
        byte[] payload = new byte[4];
        // Four bytes, low byte first.
        new Packparser(payload).writeIntLH(mask);
        return frame(0x40, 0, payload);
    }

    public byte[] getMsgSwitchStateBytes() {
        return read(0x40);
    }

    /**
     * [24-hour flag][language][id length][phone id][mac length][phone Bluetooth address]
     */
    public byte[] getBindDeviceBytes(boolean authFlag, String userID, String watchID,
                                     LanguageMode language) {
        // A null id travels as a zero length with no bytes.
        byte[] user = userID == null ? new byte[0] : userID.getBytes(UTF8);
        byte[] watch = watchID == null ? new byte[0] : watchID.getBytes(UTF8);
        // Two fixed bytes, two length bytes and both strings: a 2-byte id and a 17-byte address
        // give 4 + 2 + 17 = 23.
        byte[] payload = new byte[4 + user.length + watch.length];
        payload[0] = (byte) (authFlag ? 1 : 0);
        payload[1] = (byte) ordinal(language);
        payload[2] = (byte) user.length;
        System.arraycopy(user, 0, payload, 3, user.length);
        // The second length comes right after the first string, so its index depends on
        // user.length.
        payload[3 + user.length] = (byte) watch.length;
        System.arraycopy(watch, 0, payload, 4 + user.length, watch.length);
        return frame(0x61, 0, payload);
    }

    /**
     * The band acknowledges with 0xFF [0x62].
     */
    public byte[] getUnBindDeviceBytes(boolean clear) {
        // 1 when clear is true, else 0.
        return write(0x62, clear ? 1 : 0);
    }

    public byte[] getFindDeviceBytes() {
        // No payload and no read flag: six bytes.
        return write(0x80);
    }

    public byte[] getWriteTakePhotoStateBytes(byte state) {
        return write(0x81, state);
    }

    /**
     * Asks for the battery state (0x27) of the given query type.
     */
    public byte[] getWriteBattery(byte type) {
        // Unlike read, this sets the read flag and still carries a one-byte payload, so the frame
        // is seven bytes.
        return frame(0x27, FLAG_READ, new byte[]{type});
    }

    public byte[] getWriteResponseBytes(byte commandId, byte result) {
        // Same layout as the band's ACK, [cmdId, result], sent by the phone.
        return write(0xFF, commandId, result);
    }

    public byte[] getTestCommandBytes(byte commandId, byte[] data) {
        // Frames any id and raw bytes as one write frame, not split; null data gives an empty
        // payload.
        return frame(commandId, 0, data == null ? new byte[0] : data);
    }

    public byte[] getRequestHeartRateBytes() {
        return write(0x84);
    }

    public byte[] getAnswerOrHangupCallBytes(byte answer) {
        return write(0x83, answer);
    }

    public byte[] getSportUnitBytes(SportsUnitMode unit) {
        // Unit ordinal; null goes out as 0.
        return write(0x13, ordinal(unit));
    }

    public byte[] readSportUnitBytes() {
        return read(0x13);
    }

    public byte[] getGearBoxStatusBytes(GearBoxMode state) {
        return write(0x15, ordinal(state));
    }

    public byte[] getGearBoxDataBytes(GearBoxDirectMode direct, int gear) {
        // Direction ordinal, then gear as one byte.
        return write(0x16, ordinal(direct), gear);
    }

    public byte[] getDrinkWaterBytes(SwithMode enable) {
        return write(0x14, ordinal(enable));
    }

    public byte[] readDrinkWaterBytes() {
        return read(0x14);
    }

    public byte[] getWriteSportsStateBytes(SportsMode mode, SportsState state) {
        // Mode goes out as ordinal plus one, so the first SportsMode is 1; a null mode also
        // becomes 1, since ordinal gives 0 for null.
        return write(0x17, ordinal(mode) + 1, ordinal(state));
    }

    public byte[] getReadSportsStateBytes() {
        return read(0x17);
    }

    /**
     * [gps switch][minutes u16][km u16][fraction u16][speed u16]
     */
    public byte[] getWriteGpsInfoBytes(SwithMode gpsState, int minute, int disKM, int disBit, int speed) {
        // Nine bytes: switch, then four 16-bit values each split low byte first; 90 minutes gives
        // 0x5A, 0x00.
        return write(0x19, ordinal(gpsState), minute, minute >> 8, disKM, disKM >> 8,
                disBit, disBit >> 8, speed, speed >> 8);
    }

    /**
     * Flags of SportResultState: the band answers with 0x2E, 0x2F and 0x30/0x31.
     */
    public byte[] getSyncSportResultDataBytes(int flags) {
        // Flags combine: 0x01 | 0x02 | 0x04 = 7 asks for all three records.
        return write(0x2D, flags);
    }

    public byte[] getWriteLanguageBytes(byte language) {
        // The language byte as given.
        return write(0x85, language);
    }
}
