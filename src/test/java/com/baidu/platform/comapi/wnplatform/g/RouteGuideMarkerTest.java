/*
 * Checks under Robolectric what getAllItem lists after two calls to a.b().a with parallel arrays
 * of values and kinds. It expects exactly two markers, one at the second call's first point and
 * one at its third, with the kind-99 point absent. Each marker icon must be non-empty and twice as
 * tall as it is wide.
 */
package com.baidu.platform.comapi.wnplatform.g;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;

import com.baidu.mapapi.map.MarkerOptions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RouteGuideMarkerTest {

    @Test
    public void knownKindsBecomeMarkersAtTheirPoints() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The second call repeats this point as its first entry, so the assertions cannot tell
        // which call produced the marker at that position.
        a.b().a(activity, new int[]{12958160}, new int[]{4825907}, new int[]{0});

        a.b().a(activity, new int[]{12958160, 12958420, 12958705},
                new int[]{4825907, 4826133, 4826380}, new int[]{1, 99, 2});

        List<MarkerOptions> shown = a.b().getAllItem();
        assertEquals(2, shown.size());
        // Latitude comes from the second array and longitude from the first. A delta of 0 requires
        // the values to arrive unchanged.
        assertEquals(4825907, shown.get(0).getPosition().latitude, 0);
        assertEquals(12958160, shown.get(0).getPosition().longitude, 0);
        assertEquals(4826380, shown.get(1).getPosition().latitude, 0);
        assertEquals(12958705, shown.get(1).getPosition().longitude, 0);
        for (MarkerOptions marker : shown) {
            Bitmap icon = marker.getIcon().getBitmap();
            // the sign stands above the pin: two square images, one over the other
            assertEquals(2 * icon.getWidth(), icon.getHeight());
            assertTrue(icon.getWidth() > 0);
        }
    }
}
