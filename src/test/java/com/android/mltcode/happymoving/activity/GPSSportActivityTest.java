/*
 * Drives GPSSportActivity under Robolectric by clicking its start, pause/resume and stop buttons
 * and feeding fixes through the shadowed Android LocationManager. It then checks the screen's text
 * views, the LitePal rows for runs, points and queued protocol records, and the run manager's
 * duration. Each fix helper advances the main looper by 10 s before it delivers a location, so
 * every fix adds ten seconds of elapsed time to a run. A band is connected before the activity
 * starts, so saved runs carry its serial number. Pausing uses btn_resume, whose label switches
 * between the pause and resume texts.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.LocationItem;
import com.android.mltcode.happymoving.database.ProtocolModelItem;
import com.android.mltcode.happymoving.database.RunningRowItem;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The phone-GPS run, fed with fixes through Android's GPS provider (the AMap stand-in's source). */
@RunWith(RobolectricTestRunner.class)
// the run's clock (System.currentTimeMillis in LocationManager) follows the test's looper clock
@Config(application = App.class, instrumentedPackages = "com.android.mltcode.happymoving.location")
public class GPSSportActivityTest {

    /**
     * The screen under test, started fresh for each test once the permission and the band are in
     * place.
     */
    private GPSSportActivity activity;

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        // Granted before setupActivity, so the permission is already held when the screen is
        // created.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Connects a band with this address and serial before the screen exists; the first test
        // later finds this serial on the saved run.
        SportsRecorderActivity2Test.connectBand("A1:A2:A3:A4:A5:A6", "2018000555");
        activity = Robolectric.setupActivity(GPSSportActivity.class);
    }

    /** A fix north of the start by `metres`, 10 s (the client's interval) after the last. */
    private void fix(double metres) {
        // Advancing the looper clock first puts each fix 10 s after the previous one, so four
        // fixes span 40 s of running.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        // One degree of latitude is about 111195 m on a sphere of the Earth's mean radius, so 50 m
        // north adds about 0.00045 degrees.
        location.setLatitude(30 + metres / 111195);
        location.setLongitude(120);
        location.setAccuracy(5);
        location.setSpeed(4);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        // Runs the callbacks that simulateLocation posted, so the screen has handled the fix
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the current text of a TextView on the screen by its id.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aRunOver100mIsKeptWithItsPointsAndOneUnderIsNot() {
        activity.findViewById(R.id.btn_start).performClick();
        for (int i = 0; i < 4; i++) {
            fix(i * 50);
        }
        // Fixes at 0, 50, 100 and 150 m give 150 m of path after the reference fix, which the
        // screen shows in kilometres as 0.15.
        assertEquals("0.15", text(R.id.distance_tv));
        assertEquals("217", text(R.id.step_tv));
        // At the fixes' 4 m/s a kilometre takes 250 s, which is shown as 4'10''.
        assertEquals("4'10''", text(R.id.pace_tv));
        activity.findViewById(R.id.btn_stop).performClick();

        List<RunningRowItem> runs = DataSupport.findAll(RunningRowItem.class);
        assertEquals(1, runs.size());
        // The saved distance is 149 m, while the screen shows the rounded 0.15 km.
        assertEquals(149, runs.get(0).getDistance(), 0);
        assertEquals(217, runs.get(0).getStep());
        assertEquals("2018000555", runs.get(0).getSn());
        // the first fix is only the reference; the three after it are kept and queued, then the
        // run's result and its stop
        assertEquals(3, DataSupport.findAll(LocationItem.class).size());
        assertEquals(5, DataSupport.findAll(ProtocolModelItem.class).size());

        activity.findViewById(R.id.btn_start).performClick();
        // The second run has only 90 m between its two fixes, below the 100 m a run needs to be
        // kept, so stop saves no row and shows the too-short toast instead.
        fix(0);
        fix(90);
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(1, DataSupport.findAll(RunningRowItem.class).size());
        assertEquals(activity.getString(R.string.sports_distance_too_short), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void pauseAndResumeKeepTheTime() {
        com.android.mltcode.happymoving.location.LocationManager run =
                com.android.mltcode.happymoving.location.LocationManager.getManager();
        activity.findViewById(R.id.btn_start).performClick();
        // After 65 s of running the run is paused, and the button then shows the resume text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(65));
        activity.findViewById(R.id.btn_resume).performClick();
        assertEquals(activity.getString(R.string.resume_spost), text(R.id.btn_resume));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        // The 120 s spent paused add nothing, so both the duration and the clock text stay at 65
        // s.
        assertEquals(65, run.getDuration());
        assertEquals("00:01:05", text(R.id.time_tv));
        activity.findViewById(R.id.btn_resume).performClick();
        assertEquals(activity.getString(R.string.pause_spost), text(R.id.btn_resume));
        // After resuming, 10 more seconds bring the duration to 75, and the run still counts as
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(75, run.getDuration());
        assertTrue(run.isStart());
        activity.findViewById(R.id.btn_stop).performClick();
    }

    /** A fix north of the start by `metres` at the given speed and accuracy, 10 s after the last. */
    private void fixWith(double metres, float speed, float accuracy) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(30 + metres / 111195);
        location.setLongitude(120);
        location.setAccuracy(accuracy);
        location.setSpeed(speed);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aRunStoppedWhilePausedKeepsOnlyItsRunningTime() {
        activity.findViewById(R.id.btn_start).performClick();
        for (int i = 0; i < 4; i++) {
            fix(i * 50);
        }
        activity.findViewById(R.id.btn_resume).performClick();
        // The four fixes make 40 s of running; the 120 s paused afterwards are not counted, so the
        // saved sports time is 40.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(120));
        activity.findViewById(R.id.btn_stop).performClick();
        List<RunningRowItem> runs = DataSupport.findAll(RunningRowItem.class);
        assertEquals(1, runs.size());
        assertEquals(40, runs.get(0).getSportsTime());
    }

    @Test
    public void eachRunKeepsItsOwnTopSpeed() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        for (int i = 0; i < 4; i++) {
            // The first run moves 60 m per fix at 8 m/s and the second 50 m per fix at 4 m/s;
            // finding one row for each speed shows the first run's top speed is not carried into
            // the second.
            fixWith(i * 60, 8, 5);
        }
        activity.findViewById(R.id.btn_stop).performClick();
        Thread.sleep(1000); // runs are kept by their end on the wall clock, to the second
        activity.findViewById(R.id.btn_start).performClick();
        for (int i = 0; i < 4; i++) {
            fix(i * 50);
        }
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(2, DataSupport.findAll(RunningRowItem.class).size());
        assertEquals(1, DataSupport.where("maxSpeed=8").find(RunningRowItem.class).size());
        assertEquals(1, DataSupport.where("maxSpeed=4").find(RunningRowItem.class).size());
    }

    @Test
    public void aRoughFirstFixIsNotTheStartingPoint() {
        activity.findViewById(R.id.btn_start).performClick();
        // A fix 300 m south with 100 m accuracy comes first, yet the distance still matches the
        // first test's four-fix run, so this fix was neither the reference nor counted; counting
        // it would have added about 300 m.
        fixWith(-300, 4, 100);
        for (int i = 0; i < 4; i++) {
            fix(i * 50);
        }
        assertEquals("0.15", text(R.id.distance_tv));
        activity.findViewById(R.id.btn_stop).performClick();
        assertEquals(149, DataSupport.findAll(RunningRowItem.class).get(0).getDistance(), 0);
    }

    @Test
    public void pauseAndStopEndTheClocksTicker() throws Exception {
        activity.findViewById(R.id.btn_start).performClick();
        // After 5 s of ticking, pause must remove the ticker, resume must post it again and stop
        // must remove it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        activity.findViewById(R.id.btn_resume).performClick();
        assertFalse(ticking());
        activity.findViewById(R.id.btn_resume).performClick();
        assertTrue(ticking());
        activity.findViewById(R.id.btn_stop).performClick();
        assertFalse(ticking());
    }

    /** Whether the screen's once-a-second clock update is still scheduled. */
    private boolean ticking() throws Exception {
        // Reads the private handler and runnable by reflection, because the screen exposes
        // neither; hasCallbacks then reports whether that runnable is still queued.
        Field handler = GPSSportActivity.class.getDeclaredField("mHandler");
        Field ticker = GPSSportActivity.class.getDeclaredField("mTicker");
        handler.setAccessible(true);
        ticker.setAccessible(true);
        return ((Handler) handler.get(activity)).hasCallbacks((Runnable) ticker.get(activity));
    }
}
