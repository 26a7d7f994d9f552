// Stand-in for AMap's location service (com.amap.api.location): hears each fix the client reports.
package com.amap.api.location;

public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
