package api;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import platform.PlatformServer;
import users.UserStore;

/**
 * Stand-in for the app's HTTP API, a server that can't be had here: HTTP on loopback, one form
 * POST per NetWorkManager call (path = the call's name), JSON answers {retCode, message, data}.
 * It keeps the users' profiles (shared {@link UserStore}, new accounts too), passwords and uploaded
 * files, the bands bound per user with a WeChat code each, and the feedback; it answers the device catalogue,
 * versions, themes, weather and FAQ from its seed data (seed.json beside it), and the GPS runs and
 * their tracks from what the platform stand-in received; third-party links (Strava) are kept in the
 * profile's userOauthList. Files: GET /files/NAME (uploads, else
 * stubs/hosts/api/files/NAME, else the seed's firmware, UI and app packages); FAQ pages: GET /faq/TYPE/INDEX.
 */
public final class ApiServer implements Closeable {

    public static final Path DIR = Paths.get("stubs", "hosts", "api");
    /** upResultToStava's answer while the user has no "strava" entry in userOauthList. */
    public static final int STRAVA_NOT_LINKED = 1101;
    private static final String[] PROFILE = {"mobileNo", "nickName", "photoId", "height", "sex", "cityId",
            "weight", "steplen", "signature", "birthday", "email"};
    private static final String[] UPDATABLE = {"nickName", "photoId", "sex", "birthday", "weight", "height"};

    private final HttpServer server;
    private final Gson gson = new Gson();
    private final JsonObject seed;
    /** Bound bands by MAC (upper case): sn, androidonlymark, deviceNickName, deviceVersion, userId... */
    private final Map<String, Map<String, String>> bands = new ConcurrentHashMap<>();
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    /** Runs sent on to Strava, by "bandSn/startTime". */
    private final Map<String, Boolean> stravaSynced = new ConcurrentHashMap<>();
    /** The feedback received, each as its form fields. */
    public final List<Map<String, String>> feedback = new CopyOnWriteArrayList<>();

    public ApiServer() throws IOException {
        this(0);
    }

    /** On the given port (0: any free one). */
    public ApiServer(int port) throws IOException {
        seed = JsonParser.parseString(new String(Files.readAllBytes(DIR.resolve("seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject a = e.getAsJsonObject();
            UserStore.User user = UserStore.register(a.get("account").getAsString(), a.get("password").getAsString());
            if (user != null) {
                user.profile.putAll(gson.fromJson(a.get("profile"), Map.class));
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int port() {
        return server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            if (path.startsWith("files/")) {
                String name = path.substring(6);
                byte[] file = uploads.get(name);
                Path onDisk = DIR.resolve("files").resolve(name).normalize();
                if (file == null && onDisk.startsWith(DIR.resolve("files")) && Files.isRegularFile(onDisk)) {
                    file = Files.readAllBytes(onDisk);
                }
                if (file == null) {
                    file = pack(name);
                }
                send(ex, file == null ? 404 : 200, file == null ? new byte[0] : file);
            } else if (path.startsWith("faq/")) {
                String[] parts = path.split("/");
                JsonObject page = faqType(Integer.parseInt(parts[1])).getAsJsonArray("list")
                        .get(Integer.parseInt(parts[2])).getAsJsonObject();
                send(ex, 200, ("<html><body><h3>" + page.get("title").getAsString() + "</h3><p>"
                        + page.get("content").getAsString() + "</p></body></html>").getBytes(StandardCharsets.UTF_8));
            } else if ("upload".equals(path)) {
                send(ex, 200, upload(ex, base).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                JsonObject reply = call(path, form(ex.getRequestBody().readAllBytes()), base);
                send(ex, reply == null ? 404 : 200, reply == null ? new byte[0]
                        : reply.toString().getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            send(ex, 400, String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private JsonObject call(String name, Map<String, String> p, String base) {
        UserStore.User user = p.containsKey("userId") ? UserStore.findById(toInt(p.get("userId"))) : null;
        if (p.containsKey("userId") && user == null) {
            return fail(1, "No such user");
        }
        switch (name) {
            case "queryNewVersion":
                return newest(seed.getAsJsonObject("firmware"), p.get("packtype"), p.get("firmwareCode"),
                        "version", "pack_path", base);
            case "queryAppVersion": {
                JsonObject newer = new JsonObject();
                for (JsonElement e : JsonParser.parseString(p.get("versionList")).getAsJsonArray()) {
                    JsonObject app = e.getAsJsonObject();
                    JsonObject top = newest(seed.getAsJsonObject("apps"), app.get("apppackname").getAsString(), null,
                            "version", "url", base).getAsJsonObject("data");
                    if (top.has("version") && top.get("version").getAsString().compareTo(app.get("version").getAsString()) > 0) {
                        newer = top;
                    }
                }
                return ok(newer);
            }
            case "queryMaxVersionCommon":
                return newest(seed.getAsJsonObject("ui"), p.get("packtype"), null, "uiversion", "uiurl", base);
            case "getUserInfo":
                return userInfo(UserStore.findBySn(p.get("curSn")));
            case "checkDeviceByMac":
                return bands.containsKey(upper(p.get("mac"))) ? fail(1, "The band is bound to an account") : ok(null);
            case "bindDevice":
                return bind(user, p);
            case "unbindDevice": {
                Map<String, String> band = bandBySn(p.get("sn"));
                if (band == null || !band.get("userId").equals(String.valueOf(user.userId))) {
                    return fail(1, "The band is not bound to this account");
                }
                bands.remove(band.get("androidonlymark"));
                return ok(null);
            }
            case "appDealDeviceWechat": {
                Map<String, String> band = bands.get(upper(p.get("mac")));
                if (band == null || !band.get("userId").equals(String.valueOf(user.userId))) {
                    return fail(1, "The band is not bound to this account");
                }
                band.put("wxqrcode", base + "wechat/" + band.get("sn"));
                JsonObject data = new JsonObject();
                data.addProperty("wxqrcode", band.get("wxqrcode"));
                return ok(data);
            }
            case "getWeather": {
                JsonElement weather = seed.getAsJsonObject("weather").get(String.valueOf(p.get("city")));
                if (weather == null) {
                    return fail(1, "No weather for this city");
                }
                JsonArray data = new JsonArray();
                data.add(weather);
                return ok(data);
            }
            case "qrySportResultHis":
                return ok(runs(user, p.get("sn")));
            case "qrySportTrack":
                return ok(track(p));
            case "upResultToStava":
                return strava(user);
            case "bindThirdParty": {
                Map<String, Object> detail = new HashMap<>();
                detail.put("oauthName", p.get("oauthName"));
                detail.put("openid", p.get("oauthName") + "-" + user.userId);
                detail.put("nickname", String.valueOf(user.profile.getOrDefault("nickName", user.account)));
                List<Object> links = oauthList(user, p.get("oauthName"));
                links.add(detail);
                user.profile.put("userOauthList", links);
                return ok(gson.toJsonTree(detail));
            }
            case "unbindThirdParty":
                user.profile.put("userOauthList", oauthList(user, p.get("oauthName")));
                return ok(null);
            case "queryProblemType": {
                JsonArray types = seed.getAsJsonArray("faq").deepCopy();
                for (JsonElement t : types) {
                    JsonArray pages = t.getAsJsonObject().getAsJsonArray("list");
                    for (int i = 0; i < pages.size(); i++) {
                        JsonObject page = pages.get(i).getAsJsonObject();
                        page.remove("content");
                        page.addProperty("contenturl", base + "faq/" + t.getAsJsonObject().get("problemtypeid") + "/" + i);
                    }
                }
                return ok(types);
            }
            case "queryThemeList": {
                JsonArray data = new JsonArray();
                JsonArray themes = seed.getAsJsonObject("themes").getAsJsonArray(String.valueOf(p.get("modelCode")));
                for (JsonElement e : themes == null ? new JsonArray() : themes) {
                    JsonObject theme = e.getAsJsonObject().deepCopy();
                    theme.addProperty("themeurl", base + "files/" + theme.remove("theme").getAsString());
                    theme.addProperty("timeurl", base + "files/" + theme.remove("time").getAsString());
                    data.add(theme);
                }
                return ok(data);
            }
            case "saveUserFeedBack":
                feedback.add(p);
                return ok(null);
            case "update":
                for (String key : UPDATABLE) {
                    if (p.containsKey(key)) {
                        user.profile.put(key, p.get(key));
                    }
                }
                return ok(null);
            case "register": {
                UserStore.User created = UserStore.register(p.get("mobileNo"), p.get("password"));
                if (created == null) {
                    return fail(1, "The account exists already");
                }
                created.profile.put("mobileNo", p.get("mobileNo"));
                return ok(null);
            }
            case "setNewPassword": {
                UserStore.User found = UserStore.find(p.get("mobileNo"));
                if (found == null) {
                    return fail(1, "No such account");
                }
                found.password = p.get("newPassword");
                return ok(null);
            }
            case "updatePassword":
                if (!user.password.equals(p.get("oldPassword"))) {
                    return fail(1, "The old password is wrong");
                }
                user.password = p.get("newPassword");
                return ok(null);
            default:
                return null;
        }
    }

    /** The newest version in table[packtype] (of the given firmware code, its first digit). */
    private JsonObject newest(JsonObject table, String packtype, String code, String versionKey, String urlKey,
                              String base) {
        JsonObject data = new JsonObject();
        JsonArray versions = packtype == null ? null : table.getAsJsonArray(packtype);
        for (JsonElement e : versions == null ? new JsonArray() : versions) {
            String version = e.getAsJsonObject().get("version").getAsString();
            if ((code == null || version.startsWith(code)) && (!data.has(versionKey)
                    || version.compareTo(data.get(versionKey).getAsString()) > 0)) {
                data.addProperty(versionKey, version);
                data.addProperty(urlKey, base + "files/" + e.getAsJsonObject().get("file").getAsString());
            }
        }
        return ok(data);
    }

    private JsonObject userInfo(UserStore.User user) {
        if (user == null) {
            return fail(1, "No such user");
        }
        JsonObject data = new JsonObject();
        data.addProperty("userId", String.valueOf(user.userId));
        for (String key : PROFILE) {
            Object value = user.profile.get(key);
            data.addProperty(key, value == null ? "" : String.valueOf(value));
        }
        data.add("list", seed.get("catalogue"));
        data.add("deviceList", devices(user));
        data.add("interestList", gson.toJsonTree(user.profile.getOrDefault("interestList", new ArrayList<>())));
        JsonArray oauth = new JsonArray();
        for (Object o : (List<?>) user.profile.getOrDefault("userOauthList", new ArrayList<>())) {
            JsonObject entry = new JsonObject();
            entry.addProperty("thirdPartyDetail", gson.toJson(o));
            oauth.add(entry);
        }
        data.add("userOauthList", oauth);
        return ok(data);
    }

    private JsonObject bind(UserStore.User user, Map<String, String> p) {
        String mac = upper(p.get("mac"));
        Map<String, String> band = bands.get(mac);
        if (band != null && !band.get("userId").equals(String.valueOf(user.userId))) {
            return fail(1, "The band is bound to another account");
        }
        boolean known = false;
        for (JsonElement sort : seed.getAsJsonArray("catalogue")) {
            for (JsonElement model : sort.getAsJsonObject().getAsJsonArray("list")) {
                known |= model.getAsJsonObject().get("code").getAsString().equals(p.get("modelCode"));
            }
        }
        if (!known) {
            return fail(2, "Unknown band model");
        }
        if (band == null) {
            band = new ConcurrentHashMap<>();
            band.put("sn", mac.replace(":", ""));
            band.put("androidonlymark", mac);
            band.put("wxqrcode", "");
            band.put("createTime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            band.put("userId", String.valueOf(user.userId));
            bands.put(mac, band);
        }
        band.put("deviceNickName", String.valueOf(p.get("btName")));
        band.put("deviceVersion", String.valueOf(p.get("modelCode")));
        JsonArray data = new JsonArray();
        data.add(gson.toJsonTree(band));
        return ok(data);
    }

    private JsonArray devices(UserStore.User user) {
        JsonArray list = new JsonArray();
        for (Map<String, String> band : bands.values()) {
            if (band.get("userId").equals(String.valueOf(user.userId))) {
                list.add(gson.toJsonTree(band));
            }
        }
        return list;
    }

    private Map<String, String> bandBySn(String sn) {
        for (Map<String, String> band : bands.values()) {
            if (band.get("sn").equalsIgnoreCase(String.valueOf(sn))) {
                return band;
            }
        }
        return null;
    }

    /** The GPS run results (item 8, tag 2) the platform received from this user and band. */
    private JsonArray runs(UserStore.User user, String sn) {
        JsonArray list = new JsonArray();
        for (Map<String, Object> r : PlatformServer.received(user.userId, sn)) {
            if (!Integer.valueOf(8).equals(r.get("code")) || !Integer.valueOf(2).equals(r.get("tag"))) {
                continue;
            }
            JsonObject run = new JsonObject();
            String[] names = {"type", "sportsType", "startTime", "startTime", "endTime", "endTime", "step",
                    "totalStep", "stepRate", "avgStride", "stepPerDis", "avgStepFrequency", "distance", "distance",
                    "calorie", "calorie", "sportMinit", "sportsDuration", "minit", "duration", "averageSpeed",
                    "avgSpeed", "upDistance", "upDistance", "downDistance", "downDistance", "maxHight",
                    "maxAltitude", "minHight", "minAltitude", "averageHight", "avgAltitude", "averagePace",
                    "avgPace", "maxSpeed", "maxSpeed", "circle", "circleCount", "averageHeartRate", "avgHeartRate",
                    "maxHeartRate", "maxHeartRate"};
            for (int i = 0; i < names.length; i += 2) {
                run.addProperty(names[i], String.valueOf(r.get(names[i + 1])));
            }
            run.addProperty("uploadStatus", "1");
            run.addProperty("stravaStatus", stravaSynced.containsKey(sn + "/" + r.get("startTime")) ? "1" : "0");
            run.addProperty("sn", sn);
            list.add(run);
        }
        return list;
    }

    /** The fixes (item 8, tag 1) of the band's owner and given sports type within stime..etime. */
    private JsonArray track(Map<String, String> p) {
        JsonArray list = new JsonArray();
        Map<String, String> band = bandBySn(p.get("sn"));
        if (band == null) {
            return list;
        }
        for (Map<String, Object> f : PlatformServer.received(toInt(band.get("userId")), p.get("sn"))) {
            String time = String.valueOf(f.get("time"));
            if (Integer.valueOf(8).equals(f.get("code")) && Integer.valueOf(1).equals(f.get("tag"))
                    && String.valueOf(f.get("sportsType")).equals(p.get("type"))
                    && time.compareTo(p.get("stime")) >= 0 && time.compareTo(p.get("etime")) <= 0) {
                JsonObject fix = new JsonObject();
                fix.addProperty("lat", String.valueOf((Long) f.get("lat") / 1e8));
                fix.addProperty("lng", String.valueOf((Long) f.get("lon") / 1e8));
                fix.addProperty("high", String.valueOf(f.get("altitude")));
                fix.addProperty("speed", String.valueOf(f.get("speed")));
                fix.addProperty("heartRate", String.valueOf(f.get("heartRate")));
                fix.addProperty("stepRate", String.valueOf(f.get("stride")));
                fix.addProperty("stepPerDis", String.valueOf(f.get("stepFrequency")));
                fix.addProperty("time", time);
                fix.addProperty("createTime", time);
                fix.addProperty("type", p.get("type"));
                list.add(fix);
            }
        }
        return list;
    }

    /** Sends the user's runs on to Strava once the user has linked a Strava account. */
    private JsonObject strava(UserStore.User user) {
        boolean linked = false;
        for (Object o : (List<?>) user.profile.getOrDefault("userOauthList", new ArrayList<>())) {
            linked |= "strava".equals(((Map<?, ?>) o).get("oauthName"));
        }
        if (!linked) {
            return fail(STRAVA_NOT_LINKED, "Strava is not linked");
        }
        for (Map<String, String> band : bands.values()) {
            if (band.get("userId").equals(String.valueOf(user.userId))) {
                for (JsonElement run : runs(user, band.get("sn"))) {
                    stravaSynced.put(band.get("sn") + "/" + run.getAsJsonObject().get("startTime").getAsString(), true);
                }
            }
        }
        return ok(null);
    }

    /** The user's third-party links but the one named oauthName. */
    private static List<Object> oauthList(UserStore.User user, String oauthName) {
        List<Object> links = new ArrayList<>();
        for (Object o : (List<?>) user.profile.getOrDefault("userOauthList", new ArrayList<>())) {
            if (!String.valueOf(oauthName).equals(((Map<?, ?>) o).get("oauthName"))) {
                links.add(o);
            }
        }
        return links;
    }

    /** A multipart upload: keeps the part "file" and answers its url. */
    private JsonObject upload(HttpExchange ex, String base) throws IOException {
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String boundary = "--" + type.substring(type.indexOf("boundary=") + 9);
        Map<String, String> fields = new HashMap<>();
        byte[] file = null;
        String fileName = null;
        for (int at = text.indexOf(boundary); at >= 0; ) {
            int next = text.indexOf(boundary, at + boundary.length());
            int head = text.indexOf("\r\n\r\n", at);
            if (next < 0 || head < 0 || head > next) {
                break;
            }
            String headers = text.substring(at, head);
            String name = attribute(headers, "name");
            int end = next - 2;
            if (attribute(headers, "filename") != null) {
                fileName = attribute(headers, "filename");
                file = new byte[end - head - 4];
                System.arraycopy(body, head + 4, file, 0, file.length);
            } else {
                fields.put(name, new String(body, head + 4, end - head - 4, StandardCharsets.UTF_8));
            }
            at = next;
        }
        if (file == null || file.length == 0 || UserStore.findById(toInt(fields.get("userId"))) == null) {
            return fail(1, "Upload refused");
        }
        String name = fields.get("userId") + "_" + uploads.size() + "_" + fileName.replaceAll("[^\\w.-]", "_");
        uploads.put(name, file);
        JsonObject reply = ok(null);
        reply.addProperty("url", base + "files/" + name);
        return reply;
    }

    /**
     * The firmware, UI or app file that the seed names NAME: a pack as the band takes it (27-byte
     * header: BC AF, module 05, slot, payload length + 8 at 13, CRC-16/CCITT-FALSE of the payload
     * at 25; little-endian) around the file's name; a UI pack is encoded as OtaActivity decodes it.
     * An app package is opaque to the app, which only downloads it: the same bytes serve.
     */
    private byte[] pack(String name) {
        for (String table : new String[]{"firmware", "ui", "apps"}) {
            for (Map.Entry<String, JsonElement> model : seed.getAsJsonObject(table).entrySet()) {
                for (JsonElement v : model.getValue().getAsJsonArray()) {
                    if (!name.equals(v.getAsJsonObject().get("file").getAsString())) {
                        continue;
                    }
                    byte[] payload = name.getBytes(StandardCharsets.US_ASCII);
                    byte[] file = new byte[27 + payload.length];
                    file[0] = (byte) 0xBC;
                    file[1] = (byte) 0xAF;
                    file[2] = 5;
                    int crc = 0xFFFF;
                    for (byte b : payload) {
                        crc ^= (b & 0xff) << 8;
                        for (int i = 0; i < 8; i++) {
                            crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x1021 : crc << 1;
                        }
                    }
                    for (int i = 0; i < 4; i++) {
                        file[13 + i] = (byte) ((payload.length + 8) >> (8 * i));
                    }
                    file[25] = (byte) crc;
                    file[26] = (byte) (crc >> 8);
                    System.arraycopy(payload, 0, file, 27, payload.length);
                    if (table.equals("ui")) {
                        for (int i = 0; i < file.length; i++) {
                            file[i] = (byte) (~file[i] + 100);
                        }
                    }
                    return file;
                }
            }
        }
        return null;
    }

    private JsonObject faqType(int id) {
        for (JsonElement t : seed.getAsJsonArray("faq")) {
            if (t.getAsJsonObject().get("problemtypeid").getAsInt() == id) {
                return t.getAsJsonObject();
            }
        }
        throw new IllegalArgumentException("no FAQ type " + id);
    }

    private static String attribute(String headers, String name) {
        int at = headers.indexOf(" " + name + "=\"");
        return at < 0 ? null : headers.substring(at + name.length() + 3, headers.indexOf('"', at + name.length() + 3));
    }

    private static Map<String, String> form(byte[] body) {
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject reply = fail(0, "success");
        if (data != null) {
            reply.add("data", data);
        }
        return reply;
    }

    private static JsonObject fail(int code, String message) {
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", code);
        reply.addProperty("message", message);
        return reply;
    }

    private static int toInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static String upper(String mac) {
        return String.valueOf(mac).toUpperCase();
    }

    private static void send(HttpExchange ex, int status, byte[] body) throws IOException {
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
