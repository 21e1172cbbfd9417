/*
 * Seeds LitePal rows for today and yesterday, opens each home tile's detail screen, checks its
 * summary text and list rows, then steps back one day. Dates are yyyy-MM-dd strings computed once
 * at class load. Row times are minutes from midnight and are shown as HH:mm. The helpers read a
 * TextView's text and the list adapter's item at an index. previousDay clicks back a day and
 * checks the date and that the next-day control becomes enabled.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.android.mltcode.blecorelib.bean.Heartrate;
import com.android.mltcode.blecorelib.bean.Sports;
import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.BloodORowItem;
import com.android.mltcode.happymoving.database.BloodPRowItem;
import com.android.mltcode.happymoving.database.HeartrateRowItem;
import com.android.mltcode.happymoving.database.SleepRowItem;
import com.android.mltcode.happymoving.database.SportsRowItem;
import com.android.mltcode.happymoving.database.StepRowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The home tiles' detail screens: the rows stored for today, then the previous day's. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class DetailScreensTest {
    private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    private static final String YESTERDAY = new SimpleDateFormat("yyyy-MM-dd")
            .format(new Date(System.currentTimeMillis() - 24 * 3600 * 1000L));

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String row(Activity activity, int index) {
        return (String) ((ListView) activity.findViewById(R.id.list_lv)).getAdapter().getItem(index);
    }

    private static void previousDay(Activity activity) {
        activity.findViewById(R.id.prev_day_tv).performClick();
        assertEquals(YESTERDAY, text(activity, R.id.date_tv));
        assertTrue(activity.findViewById(R.id.next_day_tv).isEnabled());
    }

    @Test
    public void stepsShowTheDaysTotalAndRecords() {
        StepRowItem total = new StepRowItem();
        total.setDate(TODAY);
        total.setStep(4321);
        total.save();
        // Each pair is a minute of the day and a step count: 480 is 08:00 with 1000 steps, and 540
        // is 09:00 with 4321.
        for (int[] r : new int[][]{{480, 1000}, {540, 4321}}) {
            Sports sports = new Sports();
            sports.setDate(TODAY);
            sports.setTimestamps(r[0]);
            sports.setStep(r[1]);
            SportsRowItem item = new SportsRowItem();
            item.initSports(sports);
            item.save();
        }
        StepActivity activity = Robolectric.buildActivity(StepActivity.class).setup().get();
        assertEquals(TODAY, text(activity, R.id.date_tv));
        // On today the next-day control is disabled, since there is no later day to show.
        assertFalse(activity.findViewById(R.id.next_day_tv).isEnabled());
        assertEquals("4321 steps", text(activity, R.id.summary_tv));
        // Rows come newest first. Only their start is checked, because a row may carry more text
        // after the steps.
        assertTrue(row(activity, 0).startsWith("09:00   4321 steps"));
        assertTrue(row(activity, 1).startsWith("08:00   1000 steps"));

        previousDay(activity);
        assertEquals("--", text(activity, R.id.summary_tv));
        assertTrue(((ListView) activity.findViewById(R.id.list_lv)).getAdapter().isEmpty());
    }

    @Test
    public void sleepShowsTheNightsLengthStagesAndSpan() {
        SleepRowItem sleep = new SleepRowItem();
        sleep.setDate(YESTERDAY);
        sleep.setDeepSleep(120);
        sleep.setLightSleep(335);
        sleep.setWakeSleep(15);
        sleep.setSleepDuration(455);
        // Start and end are minutes of the day across midnight: 1380 is 23:00 and 410 is 06:50.
        // The duration of 455 min shows as 07 h 35 min.
        sleep.setStartTime(1380);
        sleep.setEndTime(410);
        // The detail JSON splits the night into a deep stage ending at minute 60 and a light stage
        // lasting until minute 410.
        sleep.setDetail("[{\"mode\":\"DEEP\",\"startTimestamps\":1380,\"endTimestamps\":60},"
                + "{\"mode\":\"LIGHT\",\"startTimestamps\":60,\"endTimestamps\":410}]");
        sleep.save();
        SleepActivity activity = Robolectric.buildActivity(SleepActivity.class).setup().get();
        // The night is stored under yesterday's date, so today shows "--".
        assertEquals("--", text(activity, R.id.sleep_total_tv));

        previousDay(activity);
        assertEquals("07 h 35 min", text(activity, R.id.sleep_total_tv));
        assertEquals("Deep 120 min   Light 335 min   Awake 15 min", text(activity, R.id.sleep_stages_tv));
        assertEquals("23:00 - 06:50", text(activity, R.id.sleep_span_tv));
    }

    /**
     * Saves one heart-rate reading for a date at a minute of the day, built through
     * HeartrateRowItem.initHeartRate.
     */
    private static void heartrate(String date, int minute, int bpm) {
        Heartrate reading = new Heartrate();
        reading.setDate(date);
        reading.setTimestamps(minute);
        reading.setHeartrate(bpm);
        HeartrateRowItem item = new HeartrateRowItem();
        item.initHeartRate(reading);
        item.save();
    }

    @Test
    public void heartRateShowsTheDaysRangeAndReloadsOnUpdate() {
        heartrate(TODAY, 600, 70);
        heartrate(TODAY, 630, 95);
        heartrate(YESTERDAY, 600, 58);
        HeartRateActivity activity = Robolectric.buildActivity(HeartRateActivity.class).setup().get();
        // The summary is the day's lowest and highest bpm. Today's two readings give 70 and 95,
        // and yesterday's 58 is left out.
        assertEquals("70 - 95 bpm", text(activity, R.id.heartrate_tv));

        heartrate(TODAY, 700, 120);
        // The broadcast makes the screen reload, so the 120 saved after it opened widens the range
        // to 70 - 120.
        activity.sendBroadcast(new Intent("com.android.mltcode.ACTION_UPDATE_HEARTRATE"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("70 - 120 bpm", text(activity, R.id.heartrate_tv));

        previousDay(activity);
        // A single reading gives equal low and high values.
        assertEquals("58 - 58 bpm", text(activity, R.id.heartrate_tv));
    }

    @Test
    public void bloodPressureListsTheDaysReadingsNewestFirst() {
        // Each triple is a minute of the day, a low value and a high value: 600 is 10:00 at
        // 120/80, and 900 is 15:00 at 130/85.
        for (int[] r : new int[][]{{600, 80, 120}, {900, 85, 130}}) {
            BloodPRowItem item = new BloodPRowItem();
            item.setDate(TODAY);
            item.setTimestamps(r[0]);
            item.setLow(r[1]);
            item.setHigh(r[2]);
            item.save();
        }
        BloodPressureActivity activity = Robolectric.buildActivity(BloodPressureActivity.class).setup().get();
        // The summary is the latest reading, shown as high over low, and the rows come newest
        // first.
        assertEquals("130/85 mmHg", text(activity, R.id.summary_tv));
        assertEquals("15:00   130/85 mmHg", row(activity, 0));
        assertEquals("10:00   120/80 mmHg", row(activity, 1));

        previousDay(activity);
        assertEquals("--", text(activity, R.id.summary_tv));
    }

    @Test
    public void bloodOxygenListsTheDaysReadings() {
        BloodORowItem item = new BloodORowItem();
        item.setDate(YESTERDAY);
        // Minute 75 is 01:15. The reading is stored under yesterday, so today shows "--%".
        item.setTimestamps(75);
        item.setValue(97);
        item.save();
        BloodOxygenActivity activity = Robolectric.buildActivity(BloodOxygenActivity.class).setup().get();
        assertEquals("--%", text(activity, R.id.summary_tv));

        previousDay(activity);
        assertEquals("97% Hb", text(activity, R.id.summary_tv));
        assertEquals("01:15   97% Hb", row(activity, 0));
    }
}
