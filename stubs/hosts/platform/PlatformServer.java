/*
 * Runs a loopback TCP server. A daemon thread accepts sockets and starts one daemon thread per
 * session, which splits the stream at 0x7e, undoes the 7d escapes and passes each frame to handle.
 * handle silently drops a frame with a bad XOR or length, and otherwise answers with 0x8001
 * echoing the request serial and id. Uploads are decoded into ordered maps by the text layouts in
 * ITEMS and LOCATION and kept in a static map shared by every instance in the JVM. An upload with
 * any bad item stores nothing and is answered with 2. Replies and pushes share one synchronized
 * send and its running serial.
 */
package platform;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import users.UserStore;

/**
 * Stand-in for the IoT platform, a server that can't be had here: TCP on loopback, speaking the
 * app's 0x7e frames (header: id, attributes, device BCD[10], serial, [total, number]; XOR check;
 * 7e/7d escaping). It acks the device check-in and heartbeats; checks a user login against the
 * shared UserStore and answers the user's sn or a failure message; acks each upload packet and
 * keeps its decoded items per user and band serial (see {@link #received}); and pushes offline
 * messages.
 */
public final class PlatformServer implements Closeable {

    private static final Charset GBK = Charset.forName("GBK");
    /** Decoded uploads by "userId/bandSn", for the API stand-in to serve. */
    private static final Map<String, List<Map<String, Object>>> RECEIVED = new ConcurrentHashMap<>();

    /** Item layouts by wire code: name:type, t time(6) b u8 s i16 i i32 l i64, * n records. */
    private static final String[] ITEMS = {
        null,
        "time:t distance:i steps:i calories:i",
        "time:t heartRate:s",
        "start:t end:t n:b *state:b,start:t,end:t",
        "sportsType:b totalCount:b percent:b duration:i calories:i level:b n:b",
        null,
        "time:t bloodOxygen:b",
        "time:t high:b low:b",
        "sportsType:b tag:b",
        "start:t end:t state:b duration:i step:i distance:i calorie:i sportsTime:i speed:s pace:s"
                + " stepFrequency:s stride:s maxHeart:b avgHeart:b",
        "time:t n:b *value:s,unit:b",
    };
    /** Layouts of the GPS run item (code 8) by its tag: process, result, stop. */
    private static final String[] LOCATION = {
        null,
        "time:t speed:s heartRate:s lon:l lat:l altitude:i stride:s stepFrequency:s locationType:b"
                + " gpsAltitude:s gpsPrecision:s gpsDirect:s gpsSpeed:s count:b",
        "distance:i duration:i sportsDuration:i calorie:i totalStep:i startTime:t endTime:t"
                + " upDistance:i downDistance:i avgStride:s avgStepFrequency:s avgSpeed:i maxSpeed:i"
                + " avgHeartRate:s maxHeartRate:s maxAltitude:i minAltitude:i avgAltitude:i avgPace:s"
                + " circleCount:s",
        "time:t",
    };

    private final ServerSocket server;
    private final List<Socket> sessions = new CopyOnWriteArrayList<>();
    private short serial;
    /** When false, upload packets get no ack (the app then times out). */
    public volatile boolean ackUploads = true;

    public PlatformServer() throws IOException {
        this(0);
    }

    /** On the given port (0: any free one). */
    public PlatformServer(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        Thread accept = new Thread(this::accept, "platform");
        accept.setDaemon(true);
        accept.start();
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The items uploaded for this user and band, oldest first, each with its "code". */
    public static List<Map<String, Object>> received(int userId, String bandSn) {
        List<Map<String, Object>> items = RECEIVED.get(userId + "/" + normalize(bandSn));
        return items == null ? Collections.emptyList() : new ArrayList<>(items);
    }

    /** Pushes an offline message (flag 0xCC01) to every open session. */
    public void pushOffline(String content) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(new byte[6]);
        body.write(0xCC);
        body.write(0x01);
        writeString(body, content);
        for (Socket s : sessions) {
            send(s, 0x8300, body.toByteArray());
        }
    }

    @Override
    public void close() throws IOException {
        server.close();
        for (Socket s : sessions) {
            s.close();
        }
    }

    private void accept() {
        try {
            while (true) {
                Socket s = server.accept();
                sessions.add(s);
                Thread t = new Thread(() -> serve(s), "platform-session");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void serve(Socket s) {
        try {
            InputStream in = s.getInputStream();
            ByteArrayOutputStream frame = null;
            int b;
            while ((b = in.read()) >= 0) {
                if (b == 0x7e) {
                    if (frame != null && frame.size() > 0) {
                        handle(s, frame.toByteArray());
                    }
                    frame = new ByteArrayOutputStream();
                } else if (frame != null) {
                    frame.write(b == 0x7d ? (in.read() == 0x02 ? 0x7e : 0x7d) : b);
                }
            }
        } catch (IOException e) {
            // session ended
        } finally {
            sessions.remove(s);
        }
    }

    /** One unescaped frame without its flags. */
    private void handle(Socket s, byte[] f) throws IOException {
        byte check = 0;
        for (byte x : f) {
            check ^= x;
        }
        int msgId = ((f[0] & 0xff) << 8) | (f[1] & 0xff);
        int attr = ((f[2] & 0xff) << 8) | (f[3] & 0xff);
        int headerLen = (attr & 0x2000) != 0 ? 20 : 16;
        if (check != 0 || f.length != headerLen + (attr & 0x3ff) + 1) {
            return;
        }
        byte[] reqSerial = {f[14], f[15]};
        DataInputStream body = new DataInputStream(new ByteArrayInputStream(f, headerLen, attr & 0x3ff));
        ByteArrayOutputStream reply = new ByteArrayOutputStream();
        reply.write(reqSerial);
        reply.write(f, 0, 2);
        switch (msgId) {
            case 0x1100: // check-in
            case 0x0002: // heartbeat
                reply.write(0);
                break;
            case 0x1101: { // user login
                UserStore.User user = UserStore.login(readGbk(body), readGbk(body));
                reply.write(user == null ? 1 : 0);
                writeString(reply, user == null ? "Wrong account or password" : user.sn);
                break;
            }
            case 0x1102: // upload
                if (!ackUploads) {
                    return;
                }
                reply.write(storeUpload(body) ? 0 : 2);
                break;
            case 0x1103: // logout
                return;
            default:
                reply.write(3);
        }
        send(s, 0x8001, reply.toByteArray());
    }

    private static boolean storeUpload(DataInputStream in) {
        try {
            in.skipBytes(6);
            int userId = in.readInt();
            byte[] bcd = new byte[10];
            in.readFully(bcd);
            StringBuilder sn = new StringBuilder();
            for (byte x : bcd) {
                sn.append(String.format("%02X", x & 0xff));
            }
            List<Map<String, Object>> items = new ArrayList<>();
            while (in.available() > 0) {
                int code = in.readShort();
                if (code < 1 || code >= ITEMS.length) {
                    return false;
                }
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("code", code);
                if (code == 5) {
                    item.put("json", readJson(in));
                } else {
                    read(in, ITEMS[code], item);
                }
                if (code == 4) { // its entries' kinds are not on the wire: kept as they came
                    item.put("entries", in.readAllBytes());
                } else if (code == 8) {
                    int tag = (Integer) item.get("tag");
                    if (tag < 1 || tag > 3) {
                        return false;
                    }
                    read(in, LOCATION[tag], item);
                }
                items.add(item);
            }
            RECEIVED.computeIfAbsent(userId + "/" + normalize(sn.toString()),
                    k -> new CopyOnWriteArrayList<>()).addAll(items);
            return true;
        } catch (IOException | RuntimeException e) {
            return false;
        }
    }

    private static void read(DataInputStream in, String layout, Map<String, Object> out) throws IOException {
        for (String field : layout.split(" ")) {
            if (field.startsWith("*")) {
                List<Map<String, Object>> list = new ArrayList<>();
                for (int i = (Integer) out.get("n"); i > 0; i--) {
                    Map<String, Object> record = new LinkedHashMap<>();
                    read(in, field.substring(1).replace(',', ' '), record);
                    list.add(record);
                }
                out.put("list", list);
                continue;
            }
            String[] nameType = field.split(":");
            switch (nameType[1]) {
                case "t":
                    out.put(nameType[0], String.format("%04d-%02d-%02d %02d:%02d:%02d", 2000 + in.readUnsignedByte(),
                            in.readUnsignedByte(), in.readUnsignedByte(), in.readUnsignedByte(),
                            in.readUnsignedByte(), in.readUnsignedByte()));
                    break;
                case "b":
                    out.put(nameType[0], in.readUnsignedByte());
                    break;
                case "s":
                    out.put(nameType[0], (int) in.readShort());
                    break;
                case "i":
                    out.put(nameType[0], in.readInt());
                    break;
                default:
                    out.put(nameType[0], in.readLong());
            }
        }
    }

    /** A JSON array with no length before it: up to its closing bracket. */
    private static String readJson(DataInputStream in) throws IOException {
        ByteArrayOutputStream json = new ByteArrayOutputStream();
        int depth = 0;
        boolean quoted = false;
        do {
            int b = in.readUnsignedByte();
            json.write(b);
            if (b == '"') {
                quoted = !quoted;
            } else if (!quoted && (b == '[' || b == '{')) {
                depth++;
            } else if (!quoted && (b == ']' || b == '}')) {
                depth--;
            }
        } while (depth > 0);
        return json.toString("UTF-8");
    }

    /** A string written as length + GBK bytes + a 0 byte that the length counts. */
    private static String readGbk(DataInputStream in) throws IOException {
        byte[] b = new byte[in.readShort()];
        in.readFully(b);
        return new String(b, 0, Math.max(0, b.length - 1), GBK);
    }

    private static void writeString(ByteArrayOutputStream out, String s) {
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        out.write(b.length >> 8);
        out.write(b.length);
        out.write(b, 0, b.length);
    }

    private static String normalize(String sn) {
        return sn.toUpperCase().replaceFirst("^0+", "");
    }

    private synchronized void send(Socket s, int msgId, byte[] body) throws IOException {
        ByteArrayOutputStream f = new ByteArrayOutputStream();
        f.write(msgId >> 8);
        f.write(msgId);
        f.write(body.length >> 8);
        f.write(body.length);
        f.write(new byte[10]);
        f.write(serial >> 8);
        f.write(serial++);
        f.write(body);
        byte check = 0;
        for (byte x : f.toByteArray()) {
            check ^= x;
        }
        f.write(check);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(0x7e);
        for (byte x : f.toByteArray()) {
            if (x == 0x7e || x == 0x7d) {
                out.write(0x7d);
                out.write(x == 0x7e ? 0x02 : 0x01);
            } else {
                out.write(x);
            }
        }
        out.write(0x7e);
        OutputStream os = s.getOutputStream();
        os.write(out.toByteArray());
        os.flush();
    }
}
