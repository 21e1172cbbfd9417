package com.android.mltcode.happymoving.utils;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;

/**
 * Centres the map on a track and picks the closest zoom level (3 to 19) at which the track's
 * longer side takes at most FIT_DP of a map drawn with 256 dp tiles.
 */
public class ZoomLevelUtils {
    static final int FIT_DP = 300;
    /** metres per dp at zoom 0 on the equator */
    static final double METRES_PER_DP = 156543.03;
    private static final double METRES_PER_DEGREE = 111319.49;

    public static void setZoomLevel(ArrayList<LatLng> points, AMap map) {
        if (points == null || points.isEmpty()) {
            return;
        }
        double north = -90, south = 90, east = -180, west = 180;
        for (LatLng point : points) {
            north = Math.max(north, point.latitude);
            south = Math.min(south, point.latitude);
            east = Math.max(east, point.longitude);
            west = Math.min(west, point.longitude);
        }
        double cos = Math.cos(Math.toRadians((north + south) / 2));
        double span = Math.max((north - south) * METRES_PER_DEGREE, (east - west) * cos * METRES_PER_DEGREE);
        double zoom = span == 0 ? 19 : Math.floor(Math.log(METRES_PER_DP * cos * FIT_DP / span) / Math.log(2));
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng((north + south) / 2, (east + west) / 2),
                (float) Math.max(3, Math.min(19, zoom))));
    }
}
