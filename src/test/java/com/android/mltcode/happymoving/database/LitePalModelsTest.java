/*
 * Writes three of the app's LitePal models through their own save, saveOrUpdate, update and delete
 * calls and reads them back with DataSupport queries. Theme backgrounds are keyed by band address
 * and theme key, blood pressure rows are picked by date and ordered by timestamp, and an alarm is
 * saved, saved again and deleted as a single row. The counts checked rely on each test starting
 * with empty tables.
 */
package com.android.mltcode.happymoving.database;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** The app's LitePal tables, used the way the screens use them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class LitePalModelsTest {

    /**
     * Builds an unsaved theme row whose image path goes in value, which is why the reads compare
     * getValue.
     */
    private static ThemeBackgroundItem theme(String key, String mac, String path) {
        ThemeBackgroundItem item = new ThemeBackgroundItem();
        item.setKey(key);
        item.setMac(mac);
        item.setValue(path);
        return item;
    }

    @Test
    public void themeBackgroundIsUpsertedPerThemeAndBandAndClearedPerBand() {
        // saveOrUpdate updates the rows matching the condition or inserts when none match, so the
        // second call overwrites the first row's path and the third, for another band, inserts:
        // two rows in all.
        theme("5", "AA", "/a.png").saveOrUpdate("mac=? and key=?", "AA", "5");
        theme("5", "AA", "/b.png").saveOrUpdate("mac=? and key=?", "AA", "5");
        theme("5", "BB", "/c.png").saveOrUpdate("mac=? and key=?", "BB", "5");

        List<ThemeBackgroundItem> items = DataSupport.where("key=? and mac=?", "5", "AA")
                .find(ThemeBackgroundItem.class);
        assertEquals(1, items.size());
        assertEquals("/b.png", items.get(0).getValue());

        // Deleting by band address leaves the other band's row, so one row remains and it belongs
        // to the second band.
        DataSupport.deleteAll(ThemeBackgroundItem.class, "mac=?", "AA");
        assertEquals(1, DataSupport.findAll(ThemeBackgroundItem.class).size());
        assertEquals("BB", DataSupport.findAll(ThemeBackgroundItem.class).get(0).getMac());
    }

    @Test
    public void todaysNewestReadingComesFirstAndUpdateWritesZero() {
        // Each pair is timestamp then high value: descending order puts 900 first with 130,
        // ascending puts 600 first with 120, so insertion order plays no part.
        int[][] rows = {{600, 120}, {900, 130}, {700, 125}};
        for (int[] row : rows) {
            BloodPRowItem item = new BloodPRowItem();
            item.setDate("2024-05-01");
            item.setTimestamps(row[0]);
            item.setHigh(row[1]);
            item.setLow(80);
            item.save();
        }
        // A row on another date, newer than all three, shows that the date filter keeps it out of
        // the count of three.
        BloodPRowItem other = new BloodPRowItem();
        other.setDate("2024-04-30");
        other.setTimestamps(1000);
        other.save();

        List<BloodPRowItem> today = DataSupport.order("timestamps desc").where("date=?", "2024-05-01")
                .find(BloodPRowItem.class);
        assertEquals(3, today.size());
        assertEquals(130, today.get(0).getHigh());
        assertEquals(120, DataSupport.where("date=?", "2024-05-01").order("timestamps asc")
                .find(BloodPRowItem.class).get(0).getHigh());

        BloodPRowItem newest = today.get(0);
        newest.setLow(0);
        // The row is updated by its id, and the query by date and timestamp reads it back from the
        // table to show the zero low value was stored.
        newest.update(newest.getId());
        assertEquals(0, DataSupport.where("date=? AND timestamps=?", "2024-05-01", "900")
                .find(BloodPRowItem.class).get(0).getLow());
    }

    @Test
    public void alarmSavedAgainIsUpdatedAndDeleteRemovesIt() {
        ClockRowItem clock = new ClockRowItem();
        clock.setHour(7);
        clock.setRepeat(0x7f);
        clock.save();
        ClockRowItem found = DataSupport.findAll(ClockRowItem.class).get(0);
        assertEquals(clock.getId(), found.getId());

        found.setOpened(1);
        // Saving an object that already has an id updates its row instead of adding one, so the
        // table still holds one alarm.
        found.save();
        List<ClockRowItem> all = DataSupport.findAll(ClockRowItem.class);
        assertEquals(1, all.size());
        assertEquals(1, all.get(0).getOpened());

        all.get(0).delete();
        assertEquals(0, DataSupport.findAll(ClockRowItem.class).size());
    }
}
