// Stand-in for the AMap 2D SDK marker: keeps what its options said when it was added;
// drawn nowhere. remove() takes it off the map that made it.
package com.amap.api.maps2d.model;

public class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;
    private boolean infoWindowShown;

    /** Only the map makes markers (AMap.addMarker). */
    protected Marker(MarkerOptions options) {
        this.position = options.position;
        this.icon = options.icon;
    }

    public void showInfoWindow() {
        infoWindowShown = true;
    }

    public void remove() {
        onRemove();
    }

    /** The owning map takes the marker off its list here. */
    protected void onRemove() {
    }
}
