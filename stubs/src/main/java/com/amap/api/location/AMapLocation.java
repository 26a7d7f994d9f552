// Stand-in for AMap's location service (com.amap.api.location): a fix with the address found for
// it; errorCode 0 is a fix, another code a failure with no position.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    /** The app may not read the position (no location permission). */
    public static final int ERROR_CODE_FAILURE_LOCATION_PERMISSION = 12;

    private String address = "";
    private int errorCode;

    public AMapLocation(Location location) {
        super(location);
    }

    public AMapLocation(String provider) {
        super(provider);
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
