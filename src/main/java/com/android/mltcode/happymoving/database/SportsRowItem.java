package com.android.mltcode.happymoving.database;

import com.android.mltcode.blecorelib.bean.Sports;

import org.litepal.crud.DataSupport;

/**
 * One band sports record of a day, keyed by date and timestamps (minute of the day).
 */
public class SportsRowItem extends DataSupport {
    private long id;
    private String date;
    private int timestamps;
    private int sportsTime;
    private int step;
    private int distance;
    private int calorie;

    public int getStep() {
        return step;
    }

    public int getTimestamps() {
        return timestamps;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalorie() {
        return calorie;
    }

    public void initSports(Sports sports) {
        date = sports.getDate();
        timestamps = sports.getTimestamps();
        sportsTime = sports.getSportsTime();
        step = sports.getStep();
        distance = sports.getDistance();
        calorie = sports.getCalorie();
    }
}
