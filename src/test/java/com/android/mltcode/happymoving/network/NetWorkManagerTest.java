/*
 * Drives NetWorkManager's requests against a local ApiServer whose address is written into the
 * app's manifest metadata before each test, so every call in a test reaches that server. Answer
 * records whichever callback fires, and its await keeps running the main looper until one has,
 * which also lets tests check the delivery thread. The tests cover binding a band and reading the
 * account back, a failed connection, a file upload, and a run uploaded through DataUploader to the
 * platform and then queried as history and track. Servers and registered accounts are shut down
 * and cleared after each test.
 */
package com.android.mltcode.happymoving.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.protocol.model.SportsLocationModel;
import com.android.mltcode.happymoving.service.DataUploader;
import com.lanvofen.commcenter.HoinIOTTest;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

import api.ApiServer;
import platform.PlatformServer;
import users.UserStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class NetWorkManagerTest {

    private ApiServer server;

    /** What reached the callback: the body, or the failure; and whether on the main thread. */
    public static class Answer implements RequestCallback {
        public Object body;
        public ServerError error;
        /**
         * Taken at delivery time, so it tells whether the callback ran on the main looper's
         * thread.
         */
        public boolean onMain;

        @Override
        public void onSuccess(Object result) {
            body = result;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        @Override
        public void onFail(ServerError e) {
            error = e;
            onMain = Looper.myLooper() == Looper.getMainLooper();
        }

        /**
         * Polls for up to 10 s: each turn runs what is queued on the main looper, where callbacks
         * may be posted, then sleeps 10 ms so background threads can progress. A success whose
         * result is null leaves both fields null, so the wait goes on until the timeout assertion
         * fails.
         */
        public Answer await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (body == null && error == null) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            return this;
        }

        public JSONObject json() throws Exception {
            // A failed request ends here with the ServerError in the message; the body must be the
            // response text as a String, or the cast throws.
            assertNotNull("failed: " + error, body);
            return new JSONObject((String) body);
        }
    }

    @Before
    public void setUp() throws Exception {
        server = new ApiServer();
        Application app = RuntimeEnvironment.getApplication();
        // The server picks its own port, so the base URL is put into the metadata under
        // NetWorkManager.META_URL before any request is made.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo
                .metaData.putString(NetWorkManager.META_URL, "http://localhost:" + server.port());
    }

    @After
    public void tearDown() throws Exception {
        server.close();
        // The platform link is static and started only by the tests that need it; closing and
        // nulling it lets the next such test start a fresh one.
        if (HoinIOTTest.server != null) {
            HoinIOTTest.server.close();
            HoinIOTTest.server = null;
        }
        // Drops accounts registered during the test, such as the second account in the binding
        // test.
        UserStore.clear();
    }

    @Test
    public void boundBandAndCatalogueReachUserInfoOnMainThread() throws Exception {
        UserStore.User demo = UserStore.find("13800138000");
        String userId = String.valueOf(demo.userId);
        Answer bind = new Answer();
        NetWorkManager.getInstance().bindDevice(userId, "C0:11:22:33:44:55", "HM-D3", "D3", bind);
        // optString reads the code as text whether the server sends it as a number or as a string.
        assertEquals("0", bind.await().json().optString("retCode"));

        HashMap<String, String> params = new HashMap<>();
        params.put("curSn", demo.sn);
        params.put("appPackName", "com.android.mltcode.happymoving");
        Answer info = new Answer();
        NetWorkManager.getInstance().getUserInfo(params, info);
        JSONObject data = info.await().json().getJSONObject("data");
        assertTrue(info.onMain);
        assertEquals(userId, data.getString("userId"));
        assertEquals("demo@example.com", data.getString("email"));
        // The device name given to bindDevice comes back nested two lists deep, and the address
        // given there comes back in deviceList, so both parts of the reply reflect the binding.
        assertEquals("HM-D3", data.getJSONArray("list").getJSONObject(0).getJSONArray("list")
                .getJSONObject(0).getString("bloothname"));
        assertEquals("C0:11:22:33:44:55", data.getJSONArray("deviceList").getJSONObject(0).getString("androidonlymark"));

        // the same band for another account is refused
        Answer other = new Answer();
        // The address is the bound one in lower case, so the refusal with code 1 shows that letter
        // case does not tell bands apart.
        NetWorkManager.getInstance().bindDevice(String.valueOf(UserStore.register("other", "pw").userId),
                "c0:11:22:33:44:55", "HM-D3", "D3", other);
        assertEquals(1, other.await().json().getInt("retCode"));
    }

    @Test
    public void unreachableServerReachesOnFail() throws Exception {
        // Closing the server first makes the connection fail, so the failure path and its delivery
        // on the main thread are what get checked.
        server.close();
        Answer answer = new Answer();
        NetWorkManager.getInstance().getWeather("北京", answer);
        assertNotNull(answer.await().error);
        assertTrue(answer.onMain);
    }

    @Test
    public void uploadedFileIsServedAtTheReturnedUrl() throws Exception {
        File photo = File.createTempFile("head", ".jpg");
        // The bytes carry no meaning here; the download must return them one for one, so any
        // change on the way in or out fails the comparison.
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 13, 10, 45, 45, 0, 1, 2};
        Files.write(photo.toPath(), bytes);
        Answer answer = new Answer();
        NetWorkManager.getInstance().upload("p_appPic", photo.getPath(),
                String.valueOf(UserStore.find("13800138000").userId), answer);
        String url = answer.await().json().getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void runUploadedToThePlatformComesBackAsHistoryAndTrack() throws Exception {
        HoinIOTTest.startLink();
        UserStore.User demo = UserStore.find("13800138000");
        Answer bind = new Answer();
        NetWorkManager.getInstance().bindDevice(String.valueOf(demo.userId), "C0:11:22:33:44:66", "HM-D3", "D3", bind);
        // The first element of the bind reply's data array is a JSON string of the band, parsed
        // with Gson to get its serial and address.
        DeviceBean band = new com.google.gson.Gson().fromJson(bind.await().json().getJSONArray("data")
                .getString(0), DeviceBean.class);
        // Sets the same state DataUploaderTest sets before uploading: the account id, the band in
        // the device list and its address as the last connected one.
        UserBean.getInstance().userid = String.valueOf(demo.userId);
        UserBean.getInstance().deviceList.add(band);
        Settings.bracelet().putString("key_latst_connected_mac", band.androidonlymark);

        SportsLocationModel fix = new SportsLocationModel();
        SportsLocationModel.ProcessData process = new SportsLocationModel.ProcessData();
        process.lat = 22.5;
        process.lon = 113.9;
        fix.data = process;
        SportsLocationModel result = new SportsLocationModel();
        SportsLocationModel.ResultData run = new SportsLocationModel.ResultData();
        // The run spans from five minutes before now to one minute after, with distance 1234; the
        // same start and end later bound the track query.
        run.startTime = Calendar.getInstance();
        run.startTime.add(Calendar.MINUTE, -5);
        run.endTime = Calendar.getInstance();
        run.endTime.add(Calendar.MINUTE, 1);
        run.distance = 1234;
        result.data = run;
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).addProtocolModel(fix);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).addProtocolModel(result);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        // Waits until the platform holds both models for this account and serial before querying
        // anything back.
        HoinIOTTest.waitFor(() -> PlatformServer.received(demo.userId, band.sn).size() == 2);

        Answer history = new Answer();
        NetWorkManager.getInstance().qrySportResultHis(band.sn, String.valueOf(demo.userId), history);
        assertEquals("1234", history.await().json().getJSONArray("data").getJSONObject(0).getString("distance"));
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        HashMap<String, String> map = new HashMap<>();
        map.put("sn", band.sn);
        map.put("type", "1");
        map.put("stime", format.format(run.startTime.getTime()));
        map.put("etime", format.format(run.endTime.getTime()));
        Answer track = new Answer();
        NetWorkManager.getInstance().qrySportTrack(map, track);
        JSONObject point = track.await().json().getJSONArray("data").getJSONObject(0);
        // The fix comes back under lat and lng, compared with a small tolerance for the round trip
        // of the doubles.
        assertEquals(22.5, point.getDouble("lat"), 1e-6);
        assertEquals(113.9, point.getDouble("lng"), 1e-6);
    }
}
