/*
 * Robolectric tests of the run-track screen, which draws a run's route on the map. The first test
 * binds a band through the API, uploads four location fixes through DataUploader, waits for the
 * platform server to hold them, and then checks the lines, the start and end markers and the
 * camera zoom. The second test saves 200 fixes in the local database, destroys the screen while it
 * is still drawing, and checks that no more lines appear afterwards. Each test starts the link
 * server and the API server itself, and tearDown closes both and clears UserStore.
 */
package com.android.mltcode.happymoving.activity;

import static com.android.mltcode.happymoving.activity.SyncStravaActivityTest.api;
import static com.lanvofen.commcenter.HoinIOTTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.LocationItem;
import com.android.mltcode.happymoving.database.RunningRowItem;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.protocol.model.SportsLocationModel;
import com.android.mltcode.happymoving.service.DataUploader;
import com.lanvofen.commcenter.HoinIOTTest;

import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import platform.PlatformServer;
import users.UserStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SportsTrackActivityTest {

    @After
    public void tearDown() throws Exception {
        // Both tests start these servers, so tearDown closes them after each test and clears
        // UserStore so no user data carries over.
        HoinIOTTest.server.close();
        api.close();
        UserStore.clear();
    }

    @Test
    public void theRunsTrackFromTheServerIsDrawnWithStartAndEndMarkers() throws Exception {
        HoinIOTTest.startLink();
        SyncStravaActivityTest.startApi();
        // The demo user is looked up only after startLink and startApi have run.
        UserStore.User demo = UserStore.find("13800138000");
        // The user id goes into UserBean as a string because the bindDevice call below reads it
        // from there.
        UserBean.getInstance().userid = String.valueOf(demo.userId);
        // The serial is the address without colons, and the same serial is used for the server
        // lookup and for the run below.
        SportsRecorderActivity2Test.connectBand("E1:E2:E3:E4:E5:E6", "E1E2E3E4E5E6");
        // the API answers the tracks of bound bands
        final boolean[] bound = new boolean[1];
        com.android.mltcode.happymoving.network.NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid,
                "E1:E2:E3:E4:E5:E6", "HM-D3", "D3", new com.s1.lib.internal.RequestCallback() {
                    @Override
                    public void onSuccess(Object o) {
                        bound[0] = true;
                    }

                    @Override
                    public void onFail(com.s1.lib.internal.ServerError e) {
                    }
                });
        // Polls until onSuccess has run; onFail leaves the flag false, so a failed bind never
        // satisfies the wait.
        waitFor(() -> bound[0]);
        // The run starts one minute ago and ends one minute from now, so the fixes uploaded in
        // between fall inside its window.
        long start = System.currentTimeMillis() - 60000;
        for (int i = 0; i < 4; i++) {
            SportsLocationModel.ProcessData fix = new SportsLocationModel.ProcessData();
            // The latitudes are 30, 30.0005, 30.001 and 30.0015, so the end marker is expected
            // near 30.0015.
            fix.lat = 30 + i * 0.0005;
            fix.lon = 120;
            SportsLocationModel model = new SportsLocationModel();
            model.data = fix;
            DataUploader.getInstance(RuntimeEnvironment.getApplication()).addProtocolModel(model);
        }
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        // The screen is opened only once the server holds all four fixes for this user and serial.
        waitFor(() -> PlatformServer.received(demo.userId, "E1E2E3E4E5E6").size() == 4);

        RunningRowItem run = new RunningRowItem();
        run.setSn("E1E2E3E4E5E6");
        run.setSportsStartMillis(start);
        run.setSportsEndMillis(System.currentTimeMillis() + 60000);
        SportsTrackActivity activity = Robolectric.buildActivity(SportsTrackActivity.class,
                new Intent().putExtra("RunningRowItem", run)).setup().get();
        AMap map = ((MapView) activity.findViewById(R.id.mapview)).getMap();
        // Real-time limit of 10 s. Each pass advances the main looper by 100 ms and sleeps briefly
        // so work on other threads can post its results.
        long end = System.currentTimeMillis() + 10000;
        while (map.markers.size() < 2) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // the first point is dropped by the thinning: three points, two lines
        assertEquals(2, map.polylines.size());
        assertEquals(R.mipmap.ic_track_start, map.markers.get(0).icon.resourceId);
        assertEquals(R.mipmap.ic_track_end, map.markers.get(1).icon.resourceId);
        LatLng last = map.markers.get(1).position;
        // The tolerance is 0.01 degrees, which is loose compared with the 0.0005 spacing, so this
        // checks that the end marker is roughly at the north end of the route.
        assertEquals(30.0015, last.latitude, 0.01);
        // The end marker must sit exactly on the second point of the last polyline.
        assertEquals(map.polylines.get(1).points.get(1), last);
        assertTrue(map.camera.zoom > 14);
    }

    @Test
    public void leavingWhileTheTrackIsDrawnEndsTheDrawing() throws Exception {
        HoinIOTTest.startLink();
        SyncStravaActivityTest.startApi();
        UserBean.getInstance().userid = String.valueOf(UserStore.find("13800138000").userId);
        // no track on the server: the run's own fixes, 200 of them 10 m apart
        long start = System.currentTimeMillis() - 600000;
        // Steps of 0.0001° latitude, one second apart, starting ten minutes ago, so all 200 fixes
        // fall inside the run's window.
        for (int i = 0; i < 200; i++) {
            LocationItem fix = new LocationItem();
            fix.setLat(30 + i * 0.0001);
            fix.setLng(120);
            fix.setLocationtime(start + i * 1000);
            fix.save();
        }
        RunningRowItem run = new RunningRowItem();
        run.setSn("F1F2F3F4F5F6");
        run.setSportsStartMillis(start);
        run.setSportsEndMillis(System.currentTimeMillis());
        ActivityController<SportsTrackActivity> screen = Robolectric.buildActivity(SportsTrackActivity.class,
                new Intent().putExtra("RunningRowItem", run)).setup();
        AMap map = ((MapView) screen.get().findViewById(R.id.mapview)).getMap();
        // The looper is idled inside the condition because the drawing only advances while the
        // main looper runs.
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return map.polylines.size() > 0;
        });
        // The screen is torn down as soon as the first line is on the map.
        screen.pause().stop().destroy();
        int drawn = map.polylines.size();
        // Five more simulated seconds give any drawing that is still queued time to run. The count
        // must not change, and staying below 198 shows the route was cut short rather than
        // finished.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(drawn, map.polylines.size());
        assertTrue(drawn < 198);
    }
}
