/*
 * Holds one sports session as both a LitePal row and a Parcelable. The Parcel constructor reads
 * exactly the fields writeToParcel writes, in the same order and with the same types, id included,
 * so a copy passed between screens keeps its database key. stepPerDis, stepRate, averageHeartRate,
 * averagePace, averageSpeed, maxSpeed, maxHeartRate and sportsType have setters but no getters in
 * this class.
 */
package com.android.mltcode.happymoving.database;

import android.os.Parcel;
import android.os.Parcelable;

import org.litepal.crud.DataSupport;

/**
 * One run (a phone-GPS run or a record from the server), keyed by sportsEndMillis. Timestamps is the
 * end's minute of the day, sportsTime in seconds. Parcelable: the track screen gets it as an extra.
 */
public class RunningRowItem extends DataSupport implements Parcelable {
    /**
     * No setter; LitePal assigns it, and the parcel carries it so the copy still refers to the
     * same row.
     */
    private long id;
    private int timestamps;
    private int sportsTime;
    private int calorie;
    private int step;
    private String stepPerDis;
    private int stepRate;
    /**
     * float, written and read with writeFloat and readFloat; changing its type means changing both
     * sides.
     */
    private float distance;
    private long sportsStartMillis;
    private long sportsEndMillis;
    private int weekOfYear;
    private int day;
    private int month;
    private int year;
    private int averageHeartRate;
    private String averagePace;
    private int averageSpeed;
    private int maxSpeed;
    private int maxHeartRate;
    /**
     * Nullable strings (sn, stepPerDis, averagePace) go through writeString and readString, which
     * carry null as null.
     */
    private String sn;
    private int sportsType;
    private int stravaStatus;

    /**
     * Public no-arg constructor, used when a row is built by hand and by LitePal when loading
     * rows.
     */
    public RunningRowItem() {
    }

    /**
     * Reads fields in the exact order writeToParcel wrote them. A new field needs the same read
     * and write at the same position on both sides, or every later field is misread.
     */
    protected RunningRowItem(Parcel in) {
        id = in.readLong();
        timestamps = in.readInt();
        sportsTime = in.readInt();
        calorie = in.readInt();
        step = in.readInt();
        stepPerDis = in.readString();
        stepRate = in.readInt();
        distance = in.readFloat();
        sportsStartMillis = in.readLong();
        sportsEndMillis = in.readLong();
        weekOfYear = in.readInt();
        day = in.readInt();
        month = in.readInt();
        year = in.readInt();
        averageHeartRate = in.readInt();
        averagePace = in.readString();
        averageSpeed = in.readInt();
        maxSpeed = in.readInt();
        maxHeartRate = in.readInt();
        sn = in.readString();
        sportsType = in.readInt();
        stravaStatus = in.readInt();
    }

    /**
     * Required by Parcelable; the framework uses CREATOR to rebuild single items and arrays from a
     * Parcel.
     */
    public static final Creator<RunningRowItem> CREATOR = new Creator<RunningRowItem>() {
        @Override
        public RunningRowItem createFromParcel(Parcel in) {
            return new RunningRowItem(in);
        }

        @Override
        public RunningRowItem[] newArray(int size) {
            return new RunningRowItem[size];
        }
    };

    @Override
    public int describeContents() {
        // No file descriptors are written, so no special content flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(id);
        dest.writeInt(timestamps);
        dest.writeInt(sportsTime);
        dest.writeInt(calorie);
        dest.writeInt(step);
        dest.writeString(stepPerDis);
        dest.writeInt(stepRate);
        dest.writeFloat(distance);
        dest.writeLong(sportsStartMillis);
        dest.writeLong(sportsEndMillis);
        dest.writeInt(weekOfYear);
        dest.writeInt(day);
        dest.writeInt(month);
        dest.writeInt(year);
        dest.writeInt(averageHeartRate);
        dest.writeString(averagePace);
        dest.writeInt(averageSpeed);
        dest.writeInt(maxSpeed);
        dest.writeInt(maxHeartRate);
        dest.writeString(sn);
        dest.writeInt(sportsType);
        dest.writeInt(stravaStatus);
    }

    public int getTimestamps() {
        return timestamps;
    }

    public void setTimestamps(int timestamps) {
        this.timestamps = timestamps;
    }

    public int getSportsTime() {
        return sportsTime;
    }

    public void setSportsTime(int sportsTime) {
        this.sportsTime = sportsTime;
    }

    public int getCalorie() {
        return calorie;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public int getStep() {
        return step;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepPerDis(String stepPerDis) {
        this.stepPerDis = stepPerDis;
    }

    public void setStepRate(int stepRate) {
        this.stepRate = stepRate;
    }

    public float getDistance() {
        return distance;
    }

    public void setDistance(float distance) {
        this.distance = distance;
    }

    public long getSportsStartMillis() {
        return sportsStartMillis;
    }

    public void setSportsStartMillis(long sportsStartMillis) {
        this.sportsStartMillis = sportsStartMillis;
    }

    public long getSportsEndMillis() {
        return sportsEndMillis;
    }

    public void setSportsEndMillis(long sportsEndMillis) {
        this.sportsEndMillis = sportsEndMillis;
    }

    public int getWeekOfYear() {
        return weekOfYear;
    }

    public void setWeekOfYear(int weekOfYear) {
        this.weekOfYear = weekOfYear;
    }

    public int getDay() {
        return day;
    }

    public void setDay(int day) {
        this.day = day;
    }

    public int getMonth() {
        return month;
    }

    public void setMonth(int month) {
        this.month = month;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public void setAverageHeartRate(int averageHeartRate) {
        this.averageHeartRate = averageHeartRate;
    }

    public void setAveragePace(String averagePace) {
        this.averagePace = averagePace;
    }

    public void setAverageSpeed(int averageSpeed) {
        this.averageSpeed = averageSpeed;
    }

    public void setMaxSpeed(int maxSpeed) {
        this.maxSpeed = maxSpeed;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setSportsType(int sportsType) {
        this.sportsType = sportsType;
    }

    public int getStravaStatus() {
        return stravaStatus;
    }

    public void setStravaStatus(int stravaStatus) {
        this.stravaStatus = stravaStatus;
    }
}
