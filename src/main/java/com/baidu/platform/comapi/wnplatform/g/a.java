/*
 * Keeps one shared map overlay of route-guide markers, each drawn as a pair of stacked icons
 * rendered into a single bitmap. The bulk method clears the overlay, then for each index packs the
 * coordinate and two icon resource IDs into a Bundle and passes it to the single-marker method.
 * That method reads the values back, renders the icon layout to a bitmap and adds a marker at the
 * point. The view fields are overwritten for every marker, so they only ever hold the layout of
 * the last marker drawn.
 */
package com.baidu.platform.comapi.wnplatform.g;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.bikenavi.model.RouteGuideKind;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.ItemizedOverlay;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.inner.GeoPoint;
import com.baidu.platform.comapi.walknavi.b_2;
import com.baidu.platform.comapi.walknavi.f.a.c;

public class a extends ItemizedOverlay {
    private ImageView mDownIcon;
    private View mMarkerView;
    private ImageView mUpIcon;
    private Context mContext;

    private static class Holder {
        /**
         * The holder class is initialized on the first call to b(), and JVM class initialization
         * guarantees this single instance is created exactly once.
         */
        static final a INSTANCE = new a();
    }

    public static a b() {
        return Holder.INSTANCE;
    }

    private a() {
        super(null, b_2.a().B().a());
    }

    /**
     * The three arrays are read in parallel by index, so yMcArray and type must be at least as
     * long as xMcArray or an ArrayIndexOutOfBoundsException is thrown.
     */
    public void a(Context context, int[] xMcArray, int[] yMcArray, int[] type) {
        this.mContext = context;
        // One Bundle is reused for every point; each loop pass overwrites all four keys, so no
        // value from an earlier point carries over.
        Bundle bundle = new Bundle();

        // Clearing first makes each call replace the previous set of markers instead of adding to
        // it.
        removeAll();

        for(int i = 0; i < xMcArray.length; i++) {
            bundle.putDouble("x", xMcArray[i]);
            bundle.putDouble("y", yMcArray[i]);
            // Type codes at or beyond the number of RouteGuideKind values get no marker and are
            // skipped without error.
            if(type[i] < RouteGuideKind.values().length) {
                // The first ID becomes the up icon and the second the down icon, e.g. resIds {r0,
                // r1} puts r0 in the upper ImageView.
                int[] resIds = c.a(RouteGuideKind.values()[type[i]]);
                bundle.putInt("upResId", resIds[0]);
                bundle.putInt("downResId", resIds[1]);

                a(context,bundle);
            }
        }
    }

    /**
     * Expects the keys "x", "y", "upResId" and "downResId"; a missing double reads as 0.0 and a
     * missing int as 0.
     */
    public void a(Context context,android.os.Bundle bundle){
        double x = bundle.getDouble("x");
        double y = bundle.getDouble("y");
        int upResId = bundle.getInt("upResId");
        int downResId = bundle.getInt("downResId");

        GeoPoint point = new GeoPoint(y,x);
        // y goes first, so it is used as latitude and x as longitude.
        LatLng llB = new LatLng(y,x);

        MarkerOptions markerOptions = new MarkerOptions();
        BitmapDescriptor desc = markerIcon(context,upResId,downResId);
        // A null descriptor means rendering failed, and the point is then dropped without a
        // marker.
        if(desc != null){
            markerOptions.icon(desc);
            markerOptions.position(llB);
            addItem(markerOptions);
        }
    }


    // Renders the two-icon marker layout into a bitmap used as the marker icon.
    private BitmapDescriptor markerIcon(Context context,int upResId,int downResId){
        BitmapDescriptor desc = null;
        try {
            // The cast requires an Activity context; any other Context throws ClassCastException,
            // which the catch turns into a null result.
            mMarkerView = ((Activity) context)
                    .getLayoutInflater().inflate(2130903051, null);
            mUpIcon = (ImageView) mMarkerView.findViewById(2131165302);
            mUpIcon.setImageResource(upResId);
            mDownIcon = (ImageView) mMarkerView.findViewById(2131165303);
            mDownIcon.setImageResource(downResId);
            mMarkerView.setDrawingCacheEnabled(true);
            // UNSPECIFIED specs let the layout take its natural size, which the next line needs
            // before it can lay the view out.
            mMarkerView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

            // Layout must run before the drawing cache is built, or the view has no bounds to draw
            // into.
            mMarkerView.layout(0, 0, mMarkerView.getMeasuredWidth(),
                    mMarkerView.getMeasuredHeight());
            mMarkerView.buildDrawingCache();
            Bitmap bitmap = mMarkerView.getDrawingCache();
            desc = BitmapDescriptorFactory.fromBitmap(bitmap);
        } catch (Exception e) {
        }

        // Null whenever any step above threw, since the empty catch leaves desc unchanged.
        return desc;
    }



}
