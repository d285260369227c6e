// Stand-in for the Baidu walk-navigation SDK's route-guide icons (walknavi.f.a.c, not to be had
// here): the resource ids of a kind's "up" image (its sign) and "down" image (the map pin), as
// pinned in res/values/public.xml.
package com.baidu.platform.comapi.walknavi.f.a;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;

public class c {

    private static final int PIN = 0x7f020063;  // drawable/mo_bmap_icon_gcoding

    public static int[] a(RouteGuideKind kind) {
        switch (kind) {
            case LEFT:
                return new int[]{0x7f020142, PIN};  // drawable/wn_guide_left
            case RIGHT:
                return new int[]{0x7f020143, PIN};  // drawable/wn_guide_right
            default:
                return new int[]{0x7f020141, PIN};  // drawable/wn_guide_front
        }
    }
}
