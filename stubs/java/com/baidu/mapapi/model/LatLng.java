// Stand-in for the Baidu map SDK's LatLng (a map renderer that can't run here): a point on the
// map.
package com.baidu.mapapi.model;

public final class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
