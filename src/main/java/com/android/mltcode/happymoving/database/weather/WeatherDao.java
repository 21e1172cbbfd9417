/*
 * Reads country and city rows from the weather city database into CountryBean lists. Each query
 * method opens a readable database through the helper, maps each cursor row into a new bean, and
 * closes the database in its finally block. A thrown exception is printed, and the method then
 * returns whatever rows were collected so far. The list may be empty but is never null.
 */
package com.android.mltcode.happymoving.database.weather;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.android.mltcode.happymoving.entity.CountryBean;

import java.util.ArrayList;
import java.util.List;

public class WeatherDao {
    /**
     * Holds the database opened by the latest query. Each method reassigns it and closes it in its
     * finally block.
     */
    private SQLiteDatabase db = null;
    private WeatherDataHelper helper;

    public WeatherDao(Context context) {
        this.helper = new WeatherDataHelper(context);
    }

    /**
     * Returns every Country row except the ids listed in the query, in the order the database
     * yields them. enfirst and continent are read directly from their columns.
     */
    public List<CountryBean> getCountryList() {
        List<CountryBean> countryList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            String sql = "select * from Country where  countryid not in (4,6,8,21,33,59,180)";
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean bean = new CountryBean();
                    bean.id = cursor.getInt(cursor.getColumnIndex("countryid"));
                    bean.namech = cursor.getString(cursor
                            .getColumnIndex("namech"));
                    bean.nameen = cursor
                            .getString(cursor.getColumnIndex("nameen"));
                    bean.enfirst = cursor.getString(cursor
                            .getColumnIndex("enfirst"));
                    bean.continent = cursor.getInt(cursor
                            .getColumnIndex("continent"));
                    countryList.add(bean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing here rather than after the loop also releases the database when a read
            // throws partway.
            if (db != null) {
                db.close();
            }
        }
        return countryList;
    }

    /**
     * Returns the City rows whose countryid equals the given id. City rows carry no enfirst
     * column, so the initial comes from the English name. For nameen "Paris", enfirst becomes "P",
     * and an empty or null nameen leaves enfirst null.
     */
    public List<CountryBean> getCityList(int countryId) {
        List<CountryBean> cityList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            String sql = "select * from City where countryid=" + countryId;
            Cursor cursor = db.rawQuery(sql, null);
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean bean = new CountryBean();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.namech = cursor.getString(cursor
                            .getColumnIndex("namech"));
                    bean.nameen = cursor
                            .getString(cursor.getColumnIndex("nameen"));
                    if (!TextUtils.isEmpty(bean.nameen)) {
                        bean.enfirst = bean.nameen.substring(0, 1);
                    }
                    cityList.add(bean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cityList;
    }

    /**
     * Searches City rows whose column, named by langType, contains the given text anywhere, with
     * the same country exclusions as getCountryList. langType is placed into the SQL as a column
     * name, so it must name an existing column such as namech or nameen. Only the search text is
     * bound as a parameter.
     */
    public List<CountryBean> getCityList(String langType, String like) {
        List<CountryBean> cityList = new ArrayList<>();
        try {
            db = helper.getReadableDatabase();
            String sql = "select * from City where " + langType
                    + " like ?  and countryid not in (4,6,8,21,33,59,180)";
            // The text is wrapped in % on both sides, so a search for "on" matches both "London"
            // and "Boston".
            Cursor cursor = db.rawQuery(sql, new String[]{"%" + like + "%"});
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CountryBean bean = new CountryBean();
                    bean.id = cursor.getInt(cursor.getColumnIndex("id"));
                    bean.namech = cursor.getString(cursor
                            .getColumnIndex("namech"));
                    bean.nameen = cursor
                            .getString(cursor.getColumnIndex("nameen"));
                    if (!TextUtils.isEmpty(bean.nameen)) {
                        bean.enfirst = bean.nameen.substring(0, 1);
                    }
                    cityList.add(bean);
                }
            }
            cursor.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (db != null) {
                db.close();
            }
        }
        return cityList;
    }

}
