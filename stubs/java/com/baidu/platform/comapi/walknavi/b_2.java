// Stand-in for the Baidu walk-navigation engine's entry (walknavi.b_2, not to be had here):
// a() is the navigation singleton, B() its map part, and B().a() the map view it shows.
package com.baidu.platform.comapi.walknavi;

import com.baidu.mapapi.map.MapView;

public class b_2 {

    private static final b_2 INSTANCE = new b_2();

    private final NaviMap mMap = new NaviMap();

    public static b_2 a() {
        return INSTANCE;
    }

    public NaviMap B() {
        return mMap;
    }

    /** The navigation's map part. */
    public static class NaviMap {

        private final MapView mMapView = new MapView();

        public MapView a() {
            return mMapView;
        }
    }
}
