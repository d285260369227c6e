/*
 * A container that holds a single SurfaceView for the camera preview and sizes it according to a
 * fit mode. onMeasure takes the view's own size from its measure specs and then forces the surface
 * to an exact size: the full view under FIT_FILL, or the full width with a 16:9 portrait height
 * under FIT_WIDTH. onLayout pins the surface to the top-left corner. setFitType triggers a new
 * layout.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

/**
 * 摄像头预览：承载预览用的SurfaceView
 */
public class Preview extends ViewGroup {
    /** 预览铺满整个视图 */
    public static final int FIT_FILL = 0;
    /** 预览与视图同宽、从顶部开始，高度按16:9的竖屏画面(身份证扫描框按此换算到帧坐标) */
    public static final int FIT_WIDTH = 1;
    /**
     * The height-to-width ratio of a portrait 16:9 frame.
     */
    private static final float FIT_WIDTH_H2W = 16f / 9f;

    private final SurfaceView mSurfaceView;
    /**
     * FIT_WIDTH is the default until setFitType is called.
     */
    private int mFitType = FIT_WIDTH;

    public Preview(Context context) {
        this(context, null);
    }

    public Preview(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mSurfaceView = new SurfaceView(context);
        addView(mSurfaceView);
    }

    public SurfaceView getSurfaceView() {
        return mSurfaceView;
    }

    public SurfaceHolder getSurfaceHolder() {
        return mSurfaceView.getHolder();
    }

    /**
     * @param fitType FIT_FILL 或 FIT_WIDTH
     */
    public void setFitType(int fitType) {
        mFitType = fitType;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Under FIT_WIDTH a width of 1080 gives a surface height of 1920, whatever height the view
        // itself has. A shorter view leaves the surface extending past its bottom.
        int surfaceHeight = mFitType == FIT_FILL ? height : (int) (width * FIT_WIDTH_H2W);
        mSurfaceView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(surfaceHeight, MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Child coordinates are relative to this view, so l and t are not needed. The surface
        // starts at 0,0 and uses its measured size.
        mSurfaceView.layout(0, 0, mSurfaceView.getMeasuredWidth(), mSurfaceView.getMeasuredHeight());
    }
}
