package com.android.mltcode.happymoving.utils;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;

import org.litepal.LitePalApplication;

/**
 * The inverse of the map SDK's GPS to GCJ-02 conversion.
 */
public class CoordinateConverterUtils {

    /** The GPS (WGS-84) point of a GCJ-02 point: the point less the offset the conversion adds there. */
    public static LatLng GCJ2WGS(double lat, double lng) {
        LatLng shifted = new CoordinateConverter(LitePalApplication.getContext())
                .from(CoordinateConverter.CoordType.GPS).coord(new LatLng(lat, lng)).convert();
        return new LatLng(2 * lat - shifted.latitude, 2 * lng - shifted.longitude);
    }
}
