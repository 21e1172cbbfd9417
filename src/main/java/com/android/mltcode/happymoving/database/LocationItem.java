/*
 * Records one location sample for LitePal. Every field is written through a setter, and getLatLng
 * is the only read path: it converts the stored lat/lng from GPS coordinates to the map library's
 * system with AMap's CoordinateConverter and LitePal's application context.
 */
package com.android.mltcode.happymoving.database;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import org.litepal.LitePalApplication;
import org.litepal.crud.DataSupport;

/**
 * One GPS fix of a phone-GPS run, in WGS-84; locationtime in ms.
 */
public class LocationItem extends DataSupport {
    private long id;
    private double lat;
    private double lng;
    private float accuracy;
    private double altitude;
    private float bearing;
    private long locationtime;
    private int satellites;
    private float speed;
    private int locationtype;

    public void setLat(double lat) {
        this.lat = lat;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setAccuracy(float accuracy) {
        this.accuracy = accuracy;
    }

    public void setAltitude(double altitude) {
        this.altitude = altitude;
    }

    public void setBearing(float bearing) {
        this.bearing = bearing;
    }

    public void setLocationtime(long locationtime) {
        this.locationtime = locationtime;
    }

    public void setSatellites(int satellites) {
        this.satellites = satellites;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    public void setLocationtype(int locationtype) {
        this.locationtype = locationtype;
    }

    /**
     * The fix converted from GPS to the map's coordinates, as TrackBean does; null for an empty fix.
     */
    public LatLng getLatLng() {
        // 0.0, 0.0 is treated as no fix, so a real point exactly there is also dropped.
        if (lat == 0.0 && lng == 0.0) {
            return null;
        }
        // Needs LitePal's application context to be initialised; a new converter is built on every
        // call.
        CoordinateConverter converter = new CoordinateConverter(LitePalApplication.getContext());
        converter.from(CoordinateConverter.CoordType.GPS);
        converter.coord(new LatLng(lat, lng));
        return converter.convert();
    }
}
