// Stand-in for the AMap 2D SDK LatLng: an immutable latitude/longitude pair.
package com.amap.api.maps2d.model;

public final class LatLng {
    private final double latitude;
    private final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
