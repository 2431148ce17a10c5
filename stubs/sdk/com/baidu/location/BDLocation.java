// Stand-in for the Baidu location SDK: one position fix. The stand-in passes Android's
// coordinates through unchanged (no conversion to Baidu's bd09ll datum).
package com.baidu.location;

public class BDLocation {
    private final double latitude;
    private final double longitude;

    public BDLocation(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }
}
