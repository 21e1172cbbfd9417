package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (not served here): a marker icon, named by its drawable resource.
 */
public class BitmapDescriptor {
    public final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
