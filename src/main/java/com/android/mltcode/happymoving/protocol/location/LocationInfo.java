/*
 * Public-field holder for a position fix: coordinates, speed and other details kept as text, plus
 * accuracy, map coordinates, location type and time.
 */
package com.android.mltcode.happymoving.protocol.location;

/**
 * 用户当前位置信息
 */
public class LocationInfo {

    public String lat; // 纬度
    public String lon; // 经度
    public float radius;// 精度
    public String speed; // 速度
    public String satelliteNum;
    public String direction;
    public String addr; // 地址
    public String elevation;
    public String city;
    public int locationType;
    public double mapLatitude;
    public double mapLongitude;
    public String time;

    /**
     * Joins lat, lon, satellite count, speed, elevation, direction and time with single spaces; a
     * null field appears as "null", and the remaining fields are left out.
     */
    @Override
    public String toString() {

        StringBuffer sBuffer = new StringBuffer();
        sBuffer.append(lat).append(" ").append(lon).append(" ")
                .append(satelliteNum).append(" ").append(speed).append(" ")
                .append(elevation).append(" ").append(direction).append(" ")
                .append(time);
        return sBuffer.toString();
    }

}
