/*
 * Tests the day view of sports results. Results are saved for the connected band and for another
 * sn, then a day is picked in the calendar dialog. The screen must then total and list only that
 * band's results for that day. The helpers connectBand and pick are package-visible, and
 * SportsRecorderActivityTest also uses connectBand; the device it adds to the shared UserBean list
 * is not removed here.
 */
package com.android.mltcode.happymoving.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.mltcode.happymoving.R;
import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.database.SportsResultItem;
import com.android.mltcode.happymoving.entity.DeviceBean;
import com.android.mltcode.happymoving.entity.UserBean;
import com.android.mltcode.happymoving.view.CalendarView;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SportsRecorderActivity2Test {

    /** The band of the tests: its MAC is the last connected one and the user's list names its sn. */
    static void connectBand(String mac, String sn) {
        // The stored MAC and the device entry together tie the last connected band to its sn.
        Settings.bracelet().putString("key_latst_connected_mac", mac);
        DeviceBean band = new DeviceBean();
        band.androidMacAddress = mac;
        band.sn = sn;
        UserBean.getInstance().deviceList.add(band);
    }

    private static void result(String sn, String start, int mode, int seconds, int metres, int calorie) throws Exception {
        SportsResultItem item = new SportsResultItem();
        item.setSn(sn);
        // The start time is parsed in the JVM's default time zone.
        item.setStartTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(start).getTime());
        item.setMode(mode);
        // The seconds argument goes to setMinit, and the totals below read it as seconds.
        item.setMinit(seconds);
        item.setDistance(metres);
        item.setCalorie(calorie);
        item.save();
    }

    /** Picks a day as a tap on the calendar does: through the listener the calendar was given. */
    static void pick(android.widget.CalendarView calendar, int year, int month0, int day) throws Exception {
        // The widget keeps its date-change listener inside a private delegate, so the delegate's
        // class and its superclasses are searched for a field of the listener type, and that
        // listener is called with the given day.
        Field delegate = android.widget.CalendarView.class.getDeclaredField("mDelegate");
        delegate.setAccessible(true);
        Object d = delegate.get(calendar);
        for (Class<?> c = d.getClass(); c != null; c = c.getSuperclass()) {
            for (Field f : c.getDeclaredFields()) {
                if (f.getType() == android.widget.CalendarView.OnDateChangeListener.class) {
                    f.setAccessible(true);
                    ((android.widget.CalendarView.OnDateChangeListener) f.get(d))
                            .onSelectedDayChange(calendar, year, month0, day);
                    return;
                }
            }
        }
        // Fails the test, instead of returning silently, when no listener field is found.
        throw new AssertionError("no listener");
    }

    @Test
    public void theBandsResultsOfAChosenDayAreListed() throws Exception {
        connectBand("D1:D2:D3:D4:D5:D6", "2018000777");
        // Three results for the band and one for another sn; only the band's two rows on
        // 2024-03-05 should count.
        result("2018000777", "2024-03-05 08:00", 1, 1200, 3000, 150000);
        result("2018000777", "2024-03-05 18:00", 2, 900, 5000, 90000);
        result("2018000777", "2024-03-06 09:00", 1, 600, 1000, 50000);
        result("2018000999", "2024-03-05 10:00", 1, 600, 1000, 50000);

        SportsRecorderActivity2 activity = Robolectric.setupActivity(SportsRecorderActivity2.class);
        activity.findViewById(R.id.menu_iv).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // month0 is zero-based as in Calendar, so 2 is March.
        pick((CalendarView) dialog.findViewById(R.id.calendar_view), 2024, 2, 5);
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals("2024-03-05", ((TextView) activity.findViewById(R.id.date_tv)).getText().toString());
        // 1200 + 900 = 2100 s, which is 35 min; the calories 150000 + 90000 = 240000 are shown as
        // 240.
        assertEquals("00:35:00", ((TextView) activity.findViewById(R.id.total_duration_tv)).getText().toString());
        assertEquals("240", ((TextView) activity.findViewById(R.id.total_calorie_tv)).getText().toString());
        RecyclerView list = activity.findViewById(R.id.sports_recorder);
        assertEquals(2, list.getAdapter().getItemCount());
        // newest first: the ride, whose distance cell shows its calories
        TextView firstType = list.getChildAt(0).findViewById(R.id.sport_type_tv);
        TextView firstDistance = list.getChildAt(0).findViewById(R.id.distance_tv);
        assertEquals("Cycling", firstType.getText().toString());
        assertEquals("90 kcal", firstDistance.getText().toString());
    }
}
