package com.amap.api.location;

import android.location.Location;

/**
 * Stand-in for the AMap location SDK (not served here): a fix in GCJ-02 coordinates, with an
 * error code (0 = good fix, 12 = no location permission) and the location type (1 = GPS).
 */
public class AMapLocation extends Location {
    public static final int LOCATION_TYPE_GPS = 1;
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;
    private int errorCode;
    private int locationType;

    public AMapLocation(Location location) {
        super(location);
        locationType = LOCATION_TYPE_GPS;
    }

    AMapLocation(String provider, int errorCode) {
        super(provider);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public int getLocationType() {
        return locationType;
    }

    /** The satellites the GPS provider counted for this fix. */
    public int getSatellites() {
        return getExtras() == null ? 0 : getExtras().getInt("satellites");
    }
}
