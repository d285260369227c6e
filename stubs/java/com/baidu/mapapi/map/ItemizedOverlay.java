// Stand-in for the Baidu map SDK's ItemizedOverlay (part of a map renderer that can't run here):
// an overlay of markers on a map view. It draws nothing; it keeps the markers it is given, in
// order, so that a run can read what the map would show.
package com.baidu.mapapi.map;

import android.graphics.drawable.Drawable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ItemizedOverlay {

    private final Drawable mMarker;
    private final MapView mMapView;
    private final List<MarkerOptions> mItems = new ArrayList<>();

    /** An overlay on the map view; marker is the default marker image (may be null). */
    public ItemizedOverlay(Drawable marker, MapView mapView) {
        mMarker = marker;
        mMapView = mapView;
    }

    public void addItem(MarkerOptions item) {
        mItems.add(item);
    }

    public void removeAll() {
        mItems.clear();
    }

    /** The markers the map would show, in the order they were added. */
    public List<MarkerOptions> getAllItem() {
        return Collections.unmodifiableList(new ArrayList<>(mItems));
    }
}
