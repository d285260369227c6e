// Stand-in for the Baidu map SDK's inner GeoPoint (a map renderer that can't run here): a point
// in the map engine's own coordinates.
package com.baidu.mapapi.model.inner;

public class GeoPoint {

    private final double mLatitude;
    private final double mLongitude;

    public GeoPoint(double latitude, double longitude) {
        mLatitude = latitude;
        mLongitude = longitude;
    }
}
