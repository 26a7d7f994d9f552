// Stand-in for the AMap 3D map (com.amap.api.maps): the map's camera and markers. Map rendering is
// not rebuilt here, so they are kept and not drawn.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {

    private CameraPosition cameraPosition;
    private final List<MarkerOptions> markers = new ArrayList<>();

    AMap() {
    }

    public void moveCamera(CameraUpdate update) {
        cameraPosition = update.position;
    }

    public void addMarker(MarkerOptions options) {
        markers.add(options);
    }
}
