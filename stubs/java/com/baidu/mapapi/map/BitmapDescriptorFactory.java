// Stand-in for the Baidu map SDK's BitmapDescriptorFactory (a map renderer that can't run here):
// makes a marker image from a bitmap.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    /** A marker image holding its own copy of the bitmap (a view's drawing cache is reused), or null without one. */
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        return new BitmapDescriptor(bitmap.copy(bitmap.getConfig(), false));
    }
}
