// Stand-in for the AMap 3D map (com.amap.api.maps): the settings of a map marker.
package com.amap.api.maps.model;

/**
 * Unlike AMap's class, this stub has no getters, so the settings are only stored.
 */
public final class MarkerOptions {

    private LatLng position;
    private boolean draggable;
    private String title;
    private BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        this.draggable = draggable;
        return this;
    }

    public MarkerOptions title(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }
}
