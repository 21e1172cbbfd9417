/*
 * Calls ContextUtil, DateUtils and DesUtil with fixed inputs and compares the texts and values
 * they return, with settings stored through Settings.bracelet().
 */
package com.android.mltcode.happymoving.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.content.Context;

import com.android.mltcode.happymoving.database.Settings;
import com.android.mltcode.happymoving.entity.CountryBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePalApplication;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Settings, units, number and date texts, and the saved account's cipher. */
@RunWith(RobolectricTestRunner.class)
@Config(application = LitePalApplication.class)
public class SharedUtilsTest {
    private final Context context = LitePalApplication.getContext();

    @Test
    public void weatherCityIsKeptAsObjectAndClearForgetsIt() {
        CountryBean city = new CountryBean();
        city.namech = "北京";
        city.nameen = "Beijing";
        // The city is stored as a whole object, and the Chinese and English names are read back
        // from it separately.
        Settings.bracelet().putObject("key_weather_city", city);
        Settings.bracelet().putString("key_bracelet_code", "H108");

        assertEquals("北京", ContextUtil.getCityZH(context));
        assertEquals("Beijing", ContextUtil.getCity(context));
        assertEquals("H108", ContextUtil.getBraceletCode());

        Settings.bracelet().clear();
        // After clear both getters return an empty string rather than null.
        assertEquals("", ContextUtil.getCity(context));
        assertEquals("", ContextUtil.getBraceletCode());
    }

    @Test
    public void distanceAndSpeedFollowTheUnitSwitch() {
        assertEquals("2.50km", ContextUtil.getDistanceString(2500));
        assertEquals("12.00km/h", ContextUtil.getSpeedValueUnit(context, 12f));

        // Switch value 1 turns on miles: 3219 m at about 1609 m per mile gives 2.00, and 10 km/h
        // times about 0.6214 gives 6.21.
        Settings.bracelet().putInt("key_gy_zhi_switch", 1);
        String[] valueUnit = ContextUtil.getDistanceValueUnit(context, 3219);
        assertEquals("2.00", valueUnit[0]);
        assertEquals("mi", valueUnit[1]);
        assertEquals("6.21mph", ContextUtil.getSpeedValueUnit(context, 10f));
    }

    @Test
    public void serverNumbersAreReadLeniently() {
        // The fraction is cut off rather than rounded, and both text that is not a number and null
        // give 0.
        assertEquals(12, ContextUtil.toInt("12.7"));
        assertEquals(0, ContextUtil.toInt("abc"));
        assertEquals(0, ContextUtil.toInt(null));
        // A leading space is tolerated.
        assertEquals(31.25, ContextUtil.toDouble(" 31.25"), 0);
        assertEquals("0.50", ContextUtil.getTwoDecimalString(0.5f));
    }

    @Test
    public void dateTextsKeepTheirFormats() throws Exception {
        Calendar time = Calendar.getInstance();
        time.set(2024, Calendar.MAY, 2, 7, 5, 9);
        String hms = DateUtils.getDateTimeHMS(time.getTimeInMillis());
        assertEquals("2024/05/02 07:05:09", hms);
        // Calendar.set leaves the current milliseconds in place, so the round trip through text is
        // compared to the second.
        assertEquals(time.getTimeInMillis() / 1000,
                new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(hms).getTime() / 1000);

        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(Calendar.getInstance().getTime()),
                DateUtils.getTodayYMD());
        // 23 hours in minutes steps back a day, here across a leap-year month end, while 6 hours
        // stays on the same day.
        assertEquals("2024-02-29", DateUtils.getDateYMD("2024-03-01", 23 * 60));
        assertEquals("2024-03-01", DateUtils.getDateYMD("2024-03-01", 6 * 60));

        Calendar birthday = Calendar.getInstance();
        birthday.add(Calendar.YEAR, -30);
        // The birthday is 30 years ago plus one day, so the 30th birthday is still a day away and
        // the age is 29.
        birthday.add(Calendar.DAY_OF_MONTH, 1);
        String ymd = new SimpleDateFormat("yyyy-MM-dd").format(birthday.getTime());
        assertEquals(29, DateUtils.getAge(DateUtils.parseYMDToDate(ymd)));
    }

    @Test
    public void savedAccountDecryptsToItself() throws Exception {
        String cipher = DesUtil.encrypt("13800138000", DesUtil.DES_KEY);
        // The cipher text must differ from the plain text and decrypt back to it with the same
        // key.
        assertNotEquals("13800138000", cipher);
        assertEquals("13800138000", DesUtil.decrypt(cipher, DesUtil.DES_KEY));
    }
}
