/*
 * Tests SportsRecorderActivity's week chart and run history, runs that come back from the server
 * after an upload, and the Strava sync button, plus the bucket keys of SportsChartBean. Each test
 * starts with the IoT link and the API running, the demo user as the current user and the band
 * connected; tearDown closes both servers and clears the user store. Runs are either saved locally
 * with run() or uploaded with uploadRun() and then fetched by the activity. waitFor covers the
 * network work, and settle lets the main looper catch up afterwards.
 */
package com.android.mltcode.happymoving.activity;

import static com.android.mltcode.happymoving.activity.SportsRecorderActivity2Test.connectBand;
import static com.android.mltcode.happymoving.activity.SyncStravaActivityTest.api;
import static com.lanvofen.commcenter.HoinIOTTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.RunningRowItem;
import com.android.mltcode.happymoving.entity.SportsChartBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.network.NetWorkManager;
import com.android.mltcode.happymoving.protocol.model.SportsLocationModel;
import com.android.mltcode.happymoving.service.DataUploader;
import com.lanvofen.commcenter.HoinIOTTest;
import com.s1.lib.internal.RequestCallback;
import com.s1.lib.internal.ServerError;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import platform.PlatformServer;
import users.UserStore;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SportsRecorderActivityTest {

    /**
     * The connected band's MAC; connectBand pairs it with SN in setUp.
     */
    private static final String MAC = "B1:B2:B3:B4:B5:B6";
    /** The sn the API gives the band bound with that MAC. */
    private static final String SN = "B1B2B3B4B5B6";
    /**
     * The demo account: its userId selects the platform records, and the Strava test edits its
     * profile.
     */
    private UserStore.User demo;

    @Before
    public void setUp() throws Exception {
        HoinIOTTest.startLink();
        SyncStravaActivityTest.startApi();
        // The demo user must already exist once the servers are up; its id becomes the current
        // user id.
        demo = UserStore.find("13800138000");
        UserBean.getInstance().userid = String.valueOf(demo.userId);
        connectBand(MAC, SN);
    }

    @After
    public void tearDown() throws Exception {
        HoinIOTTest.server.close();
        api.close();
        UserStore.clear();
    }

    private static Calendar at(String time) throws Exception {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time));
        return calendar;
    }

    private static void run(String sn, String end, int steps) throws Exception {
        Calendar calendar = at(end);
        RunningRowItem item = new RunningRowItem();
        item.setSn(sn);
        item.setStep(steps);
        // Integer metres at 0.69 m per step: for example, 1000 steps give 690.
        item.setDistance(steps * 69 / 100);
        item.setSportsEndMillis(calendar.getTimeInMillis());
        // Each run lasts ten minutes and ends at the given end time.
        item.setSportsStartMillis(calendar.getTimeInMillis() - 600000);
        item.setYear(calendar.get(Calendar.YEAR));
        // Calendar.MONTH is zero-based, so 1 is added for the stored month.
        item.setMonth(calendar.get(Calendar.MONTH) + 1);
        item.setDay(calendar.get(Calendar.DAY_OF_MONTH));
        // WEEK_OF_YEAR follows the default locale's first day of the week.
        item.setWeekOfYear(calendar.get(Calendar.WEEK_OF_YEAR));
        item.save();
    }

    /** A run's result sent to the platform as LocationManager queues it, then uploaded. */
    private void uploadRun() throws Exception {
        SportsLocationModel.ResultData result = new SportsLocationModel.ResultData();
        result.startTime = at("2024-03-05 07:30");
        result.endTime = at("2024-03-05 08:00");
        result.distance = 5000;
        result.totalStep = 7247;
        result.calorie = 228280;
        // 1800 s is the 30 minutes from 07:30 to 08:00.
        result.sportsDuration = result.duration = 1800;
        SportsLocationModel model = new SportsLocationModel();
        model.data = result;
        // Queues the run in DataUploader and starts it; the wait ends once the platform holds a
        // record for the demo user and SN.
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).addProtocolModel(model);
        DataUploader.getInstance(RuntimeEnvironment.getApplication()).start();
        waitFor(() -> !PlatformServer.received(demo.userId, SN).isEmpty());
    }

    private static void settle() {
        // Runs the main-looper tasks due within the next 100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void historyGroupsTheBandsRunsByWeek() throws Exception {
        // Two runs in the week of 3/4, one in the following week, and one for another sn that must
        // be left out.
        run(SN, "2024-03-04 08:00", 1000);
        run(SN, "2024-03-06 08:00", 2000);
        run(SN, "2024-03-12 08:00", 4000);
        run("2018000999", "2024-03-20 08:00", 8000);
        SportsRecorderActivity activity = Robolectric.setupActivity(SportsRecorderActivity.class);
        ((RadioGroup) activity.findViewById(R.id.moments_rg)).check(R.id.week_rbtn);
        settle();

        RecyclerView chart = activity.findViewById(R.id.chart);
        // Two week buckets with the older week first; before any bucket is chosen, the total shows
        // the later week's 4000 steps.
        assertEquals(2, chart.getAdapter().getItemCount());
        assertEquals("4000", text(activity.getWindow().getDecorView(), R.id.total_step_tv));
        assertEquals("3/4~3/6", text(chart.getChildAt(0), R.id.date_tv));
        chart.getChildAt(0).findViewById(R.id.item_layout).performClick();
        settle();
        // Choosing the first week shows 1000 + 2000 = 3000 steps and lists its two runs.
        assertEquals("3000", text(activity.getWindow().getDecorView(), R.id.total_step_tv));
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.sports_recorder)).getAdapter().getItemCount());
    }

    @Test
    public void aRunUploadedToThePlatformComesBackFromTheServerHistory() throws Exception {
        uploadRun();
        SportsRecorderActivity activity = Robolectric.setupActivity(SportsRecorderActivity.class);
        final RecyclerView chart = activity.findViewById(R.id.chart);
        // The history is fetched from the server, so the wait covers that request before the tiles
        // are read.
        waitFor(() -> chart.getAdapter().getItemCount() == 1);
        settle();
        assertEquals("7247", text(activity.getWindow().getDecorView(), R.id.total_step_tv));
        List<RunningRowItem> rows = DataSupport.findAll(RunningRowItem.class);
        assertEquals(1, rows.size());
        assertEquals(SN, rows.get(0).getSn());
        assertEquals(5000, rows.get(0).getDistance(), 0);
        // The fetched run is stored locally with the band's sn, 5000 m and the upload's end time.
        assertEquals(at("2024-03-05 08:00").getTimeInMillis(), rows.get(0).getSportsEndMillis());
    }

    @Test
    public void stravaUploadAsksForTheLinkThenSendsTheRuns() throws Exception {
        final boolean[] bound = new boolean[1];
        // Binds the band to the demo user through the API before the run is uploaded.
        NetWorkManager.getInstance().bindDevice(UserBean.getInstance().userid, MAC, "HM-D3", "D3", new RequestCallback() {
            @Override
            public void onSuccess(Object o) {
                bound[0] = true;
            }

            @Override
            public void onFail(ServerError e) {
            }
        });
        waitFor(() -> bound[0]);
        uploadRun();
        SportsRecorderActivity activity = Robolectric.setupActivity(SportsRecorderActivity.class);
        final RecyclerView chart = activity.findViewById(R.id.chart);
        waitFor(() -> chart.getAdapter().getItemCount() == 1);
        settle();
        RecyclerView runs = activity.findViewById(R.id.sports_recorder);
        // With no Strava link in the profile, the button opens SyncStravaActivity.
        runs.getChildAt(0).findViewById(R.id.sync_strava_tv).performClick();
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        assertEquals(SyncStravaActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        List<Object> links = new ArrayList<>();
        links.add(Map.of("oauthName", "strava"));
        // Adding a strava entry to the profile's userOauthList makes the next click send the run;
        // stravaStatus 1 marks it as sent, the button is hidden and the latest dialog is closed.
        demo.profile.put("userOauthList", links);
        runs.getChildAt(0).findViewById(R.id.sync_strava_tv).performClick();
        waitFor(() -> DataSupport.findAll(RunningRowItem.class).get(0).getStravaStatus() == 1);
        settle();
        assertEquals(View.GONE, runs.getChildAt(0).findViewById(R.id.sync_strava_tv).getVisibility());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void bucketsOfOneWeekOrOneYearAreOneKey() {
        Set<SportsChartBean> weeks = new HashSet<>();
        Set<SportsChartBean> years = new HashSet<>();
        // Days 4, 7 and 10 of week 10: a week bucket (type 1) equals another with the same year
        // and week, whatever its day.
        for (int day = 4; day <= 10; day += 3) {
            SportsChartBean week = new SportsChartBean();
            week.type = 1;
            week.year = 2024;
            week.weekOfYear = 10;
            week.month = 3;
            week.day = day;
            weeks.add(week);
        }
        // Months 1, 6 and 11 with matching days: a year bucket (type 3) ignores month and day.
        for (int month = 1; month <= 12; month += 5) {
            SportsChartBean year = new SportsChartBean();
            year.type = 3;
            year.year = 2024;
            year.month = month;
            year.day = month;
            years.add(year);
        }
        assertEquals(1, weeks.size());
        assertEquals(1, years.size());
    }
}
