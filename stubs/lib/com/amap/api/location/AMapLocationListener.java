package com.amap.api.location;

/**
 * Stand-in for the AMap location SDK (not served here): told each fix.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
