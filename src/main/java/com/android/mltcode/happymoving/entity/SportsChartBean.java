/*
 * Sports totals for one period of a chart, where type sets how precisely two periods are compared.
 */
package com.android.mltcode.happymoving.entity;

public class SportsChartBean {
    /**
     * 类型  1为周 2为月  3为年
     */
    public int type;
    public int day;
    public int month;
    public int year;
    /**
     * type为1的时候使用
     */
    public int weekOfYear;

    public String label;
    public String date;
    public int totalCalorie;
    public int totalDistance;
    public int totalStep;
    public int totalSportsTime;
    public long startTime;
    public long endTime;
    public String sn;

    public boolean isChecked;


    /**
     * Equality depends on this object's type, and the other bean's type is not compared. The years
     * must match first. Type 3 stops there, type 1 then compares weekOfYear, type 2 adds month,
     * and any other type also compares day. For example, two type 2 beans with the same year and
     * month but days 3 and 20 are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        SportsChartBean that = (SportsChartBean) o;

        if (year != that.year) {
            return false;
        }
        if (type == 3) {
            return true;
        }
        if (type == 1) {
            return weekOfYear == that.weekOfYear;
        }
        if (month != that.month) {
            return false;
        }
        if (type == 2) {
            return true;
        }

        return day == that.day;
    }

    /**
     * Hashes only what equals compares for this object's type.
     */
    @Override
    public int hashCode() {
        // For type 2 with year 10 and month 5, the hash is 31 * 10 + 5 = 315, whatever the day.
        int result = year;
        if (type == 3) {
            return result;
        }
        if (type == 1) {
            return 31 * result + weekOfYear;
        }
        result = 31 * result + month;
        if (type == 2) {
            return result;
        }
        result = 31 * result + day;
        return result;
    }
}
