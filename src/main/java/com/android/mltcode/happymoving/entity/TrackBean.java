/*
 * One track or sleep sample as received, with every value as a string, that can turn its GPS
 * position into a map LatLng.
 */
package com.android.mltcode.happymoving.entity;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.android.mltcode.happymoving.App;
import com.android.mltcode.happymoving.utils.ContextUtil;

public class TrackBean {

    public String createTime;
    public String stepDistance;
    public String stepCalorie;
    public String type;
    public String lat;
    public String lng;
    public String high;
    public String time;
    public String speed;
    public String heartRate;
    public String sleepMinit;
    public String sleepStartTime;
    public String sleepEndTime;
    public String stepRate;
    public String stepNum;
    public String stepPerDis;
    public String deepSleepMinit;
    public String lightSleepMinit;
    public String wakeMinit;
    public double latitude;
    public double longitude;

    /**
     * Parses lat and lng, converts the point from GPS coordinates to the map SDK's coordinate
     * system, and caches the converted values in latitude and longitude before returning them.
     */
    public LatLng getLatLng() {
        double d1 = ContextUtil.toDouble(lat);
        double d2 = ContextUtil.toDouble(lng);
        // Only 0 on both axes counts as no position and returns null. A point with one zero axis,
        // such as 0, 35.5, is still converted.
        if (d1 == 0.0 && d2 == 0.0) {
            return null;
        }
        CoordinateConverter converter = new CoordinateConverter(App.getContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(d1, d2));
        LatLng latLng = converter.convert();
        latitude = latLng.latitude;
        longitude = latLng.longitude;
        return latLng;
    }
}
