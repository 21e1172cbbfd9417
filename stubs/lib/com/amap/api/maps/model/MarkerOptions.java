package com.amap.api.maps.model;

/**
 * Stand-in for the AMap map SDK (not served here): a marker to add to the map.
 */
public class MarkerOptions {
    public BitmapDescriptor icon;
    public LatLng position;

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }
}
