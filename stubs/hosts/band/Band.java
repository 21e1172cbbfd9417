package band;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Stand-in: the wristband (a device, not rebuilt). It reads the frames the app writes
 * ([0xAB][id][flags][len u16 LE][payload][XOR of id..payload]; flags bit 0 asks for an ACK,
 * bit 1 marks a read) and answers from its own state in the same format, cut into notifications
 * of 20 bytes. Tests set its state: identity and versions, the day's records, the sport result.
 * BandGatt puts it on the air over Robolectric's Bluetooth shadows.
 */
public class Band {
    public String name = "HM-D3";
    public String protocol = "2.4";
    public String firmware = "1.1.23";
    public String uiVersion = "1.0.2";
    public int series = 0;
    /** feature bits of the bind answer (BP, SpO2, weather, sports ...) */
    public int features = 0x2000 | 0x0400 | 0x0200 | 0x0020 | 0x0004 | 0x0002;
    public int batteryMode = 0;
    public int battery = 80;
    /** the day the records belong to */
    public final Calendar day = Calendar.getInstance();
    /** records of the day, one int[] each: sports {minute, mode, minutes, step, distance, calorie},
     *  sleep {minute, state}, heart rate {minute, bpm}, blood pressure {minute, low, high},
     *  SpO2 {minute, value} */
    public final List<int[]> sports = new ArrayList<>();
    public final List<int[]> sleep = new ArrayList<>();
    public final List<int[]> heartrate = new ArrayList<>();
    public final List<int[]> bloodPressure = new ArrayList<>();
    public final List<int[]> bloodOxygen = new ArrayList<>();
    /** last sport session: {start s, mode, end s, duration, step, distance, calorie, minutes,
     *  speed x100, pace, steps/min, stride, max hr, avg hr}; null: none */
    public int[] sportResult;
    /** what the band has seen: finds, the ids the phone acknowledged, the file sent to it */
    public int finds;
    public final List<Integer> acks = new ArrayList<>();
    public byte[] file;
    public boolean bound;

    private final Map<Integer, byte[]> settings = new HashMap<>();
    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private ByteArrayOutputStream transfer;
    private Consumer<byte[]> out;

    /** the last value the app wrote for a setting (0x03 alarms, 0x04 long-sit ...); null: none */
    public byte[] setting(int id) {
        return settings.get(id);
    }

    /** where the band's notifications go */
    public void setOut(Consumer<byte[]> out) {
        this.out = out;
    }

    /** what a read of the setting returns until the app sets it */
    private static byte[] defaults(int id) {
        switch (id) {
            case 0x00: return new byte[]{0, 25, 70, (byte) 170, 60};
            case 0x01: return new byte[]{0x40, 0x1F, 0, 0};
            case 0x04: return new byte[]{0, 9, 0, 18, 0, 0x7F, 60, 0};
            case 0x05: return new byte[]{0, 22, 0, 7, 0};
            case 0x0A: return new byte[]{0, (byte) 150};
            case 0x0B: return new byte[]{1, 30};
            case 0x0C: return new byte[]{(byte) 0xFF, (byte) 0xFF, 2, 1, 2};
            case 0x0D: return new byte[]{0x7F};
            case 0x17: return new byte[]{1, 1};
            case 0x1A: return new byte[]{(byte) 240, 0, (byte) 240, 0, 1, 0, 0, 0};
            case 0x40: return new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0};
            default: return new byte[]{0};
        }
    }

    /** a write from the phone (one piece of a frame, or several frames) */
    public void write(byte[] value) {
        received.write(value, 0, value.length);
        byte[] buf = received.toByteArray();
        int start = 0;
        while (true) {
            while (start < buf.length && buf[start] != (byte) 0xAB) start++;
            if (buf.length - start < 6) break;
            int len = (buf[start + 3] & 0xFF) | (buf[start + 4] & 0xFF) << 8;
            int end = start + 5 + len;
            if (end >= buf.length) break;
            byte check = 0;
            for (int i = start + 1; i < end; i++) check ^= buf[i];
            if (check != buf[end]) {
                start++;
                continue;
            }
            byte[] payload = new byte[len];
            System.arraycopy(buf, start + 5, payload, 0, len);
            handle(buf[start + 1] & 0xFF, buf[start + 2], payload);
            start = end + 1;
        }
        received.reset();
        received.write(buf, start, buf.length - start);
    }

    private void handle(int id, int flags, byte[] p) {
        switch (id) {
            case 0x61: bind(); return;
            case 0x62: bound = false; send(0xFF, 0, 0x62); return;
            case 0xA7: settings.clear(); bound = false; send(0xFF, 0, 0xA7); return;
            case 0x80: finds++; return;
            case 0xFF: acks.add(p[0] & 0xFF); return;
            case 0x27: send(0x27, 0, batteryMode, battery); return;
            case 0x20: sync(p[0] & 0xFF); return;
            case 0x2D: if (sportResult != null && (p[0] & 1) != 0) sportResult(); return;
            case 0xC0: transfer = new ByteArrayOutputStream(); send(0xC1, 0, 1, 128, 0, 0, 0, 0, 0, 0, 0); return;
            case 0xC2: chunk(p); return;
            case 0xC4: send(0xC4, 0, 0); finishTransfer(); return;
        }
        if ((flags & 2) != 0) {
            byte[] v = settings.containsKey(id) ? settings.get(id) : defaults(id);
            send(id, 0, v);
        } else {
            settings.put(id, p);
        }
    }

    private void bind() {
        bound = true;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(0);
        ascii(b, protocol, 3);
        ascii(b, firmware, 10);
        b.write(0);
        b.write(series);
        int n = Integer.parseInt(protocol.replace(".", "")) >= 24 ? 4 : 2;
        for (int i = 0; i < n; i++) b.write(features >> (8 * i));
        ascii(b, uiVersion, 5);
        send(0x61, 1, b.toByteArray());
    }

    private static void ascii(ByteArrayOutputStream b, String s, int size) {
        byte[] bytes = s.getBytes(StandardCharsets.US_ASCII);
        for (int i = 0; i < size; i++) b.write(i < bytes.length ? bytes[i] : 0);
    }

    /** sync type 255: everything; 1: stop; 2, 3, 4: heart rate, blood pressure, SpO2 alone */
    private void sync(int type) {
        if (type == 1) return;
        send(0x21, 0, 0);
        if (type == 255) {
            records(0x22, sports, 2, 1, 2, 4, 4, 4);
            records(0x23, sleep, 2, 1);
        }
        if (type == 255 || type == 2) records(0x24, heartrate, 2, 1);
        if (type == 255 || type == 3) records(0x25, bloodPressure, 2, 1, 1);
        if (type == 255 || type == 4) records(0x26, bloodOxygen, 2, 1);
        send(0x21, 0, 1);
    }

    /** [year-2000][month][day][count] then each record's fields with the given byte sizes (LE) */
    private void records(int id, List<int[]> list, int... sizes) {
        if (list.isEmpty()) return;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        b.write(day.get(Calendar.YEAR) - 2000);
        b.write(day.get(Calendar.MONTH) + 1);
        b.write(day.get(Calendar.DAY_OF_MONTH));
        b.write(list.size());
        for (int[] r : list) {
            for (int i = 0; i < sizes.length; i++) le(b, r[i], sizes[i]);
        }
        send(id, 1, b.toByteArray());
    }

    private void sportResult() {
        int[] r = sportResult;
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        le(b, r[0], 4);
        b.write(0);
        int[] sizes = {1, 4, 4, 4, 4, 4, 4, 2, 2, 2, 2, 1, 1};
        for (int i = 0; i < sizes.length; i++) le(b, r[i + 1], sizes[i]);
        send(0x2E, 1, b.toByteArray());
    }

    private static void le(ByteArrayOutputStream b, int v, int size) {
        for (int i = 0; i < size; i++) b.write(v >> (8 * i));
    }

    private void chunk(byte[] p) {
        int offset = (p[0] & 0xFF) | (p[1] & 0xFF) << 8 | (p[2] & 0xFF) << 16 | (p[3] & 0xFF) << 24;
        int type = offset == transfer.size() ? 0 : 1;
        if (type == 0) transfer.write(p, 4, p.length - 4);
        int next = transfer.size();
        send(0xC3, 0, type, next, next >> 8, next >> 16, next >> 24);
    }

    /** a picture file (head BC AF, slot at 3) must carry the CRC of its body at 25 */
    private void finishTransfer() {
        file = transfer.toByteArray();
        boolean ok = true;
        if (file.length > 27 && file[0] == (byte) 0xBC && file[1] == (byte) 0xAF) {
            int crc = 0xFFFF;
            for (int i = 27; i < file.length; i++) {
                crc ^= (file[i] & 0xFF) << 8;
                for (int bit = 0; bit < 8; bit++) {
                    crc = ((crc & 0x8000) != 0 ? crc << 1 ^ 0x1021 : crc << 1) & 0xFFFF;
                }
            }
            ok = crc == ((file[25] & 0xFF) | (file[26] & 0xFF) << 8);
            if (ok) {
                // the background of slot file[3] is this picture from now on: its status bit is set
                byte[] b = (settings.containsKey(0x1A) ? settings.get(0x1A) : defaults(0x1A)).clone();
                int status = (b[6] & 0xFF | (b[7] & 0xFF) << 8) | 1 << file[3];
                b[6] = (byte) status;
                b[7] = (byte) (status >> 8);
                settings.put(0x1A, b);
            }
        }
        send(0xC5, 0, ok ? 0 : 1);
    }

    private void send(int id, int flags, int... payload) {
        byte[] p = new byte[payload.length];
        for (int i = 0; i < p.length; i++) p[i] = (byte) payload[i];
        send(id, flags, p);
    }

    /** a frame to the phone, cut into notifications of 20 bytes */
    public void send(int id, int flags, byte[] p) {
        byte[] f = new byte[p.length + 6];
        f[0] = (byte) 0xAB;
        f[1] = (byte) id;
        f[2] = (byte) flags;
        f[3] = (byte) p.length;
        f[4] = (byte) (p.length >> 8);
        System.arraycopy(p, 0, f, 5, p.length);
        for (int i = 1; i < f.length - 1; i++) f[f.length - 1] ^= f[i];
        for (int i = 0; i < f.length; i += 20) {
            byte[] piece = new byte[Math.min(20, f.length - i)];
            System.arraycopy(f, i, piece, 0, piece.length);
            out.accept(piece);
        }
    }
}
