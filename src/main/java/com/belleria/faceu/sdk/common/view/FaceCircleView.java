/*
 * Draws a white layer over the whole view with a circular hole cut out of it, and an icon centred
 * in that hole. The hole's centre, its radius and the icon's position all come from the measured
 * width, never the height. onDraw needs mBitmap and both rects to be set first. The constructor
 * sets them through initBitmap with the icon hidden, and a later initBitmap call with hide false
 * shows a 250-pixel icon and redraws.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.R;

public class FaceCircleView extends View {

    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Resources mResources = getResources();//获取资源
    private Bitmap mBitmap; //位图对象
    private Paint mBitPaint;//画笔
    private Rect mSrcRect, mDestRect;//绘制原区域，绘制目标区域

    public FaceCircleView(Context context,@Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public FaceCircleView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
        initBitmap(R.drawable.ic_action_suceess,true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.save();

        // Clip to the view bounds first, so the white fill below stays inside the view.
        RectF rectF = new RectF(0,0,getMeasuredWidth(),getMeasuredHeight());
        canvas.clipRect(rectF);
        Path path = new Path();
        // The centre sits 120 px above half the width, and the radius is half the width less 120.
        // For a 1080-wide view that gives centre (540, 420) and radius 420, so the circle's top
        // touches y = 0.
        path.addCircle(getMeasuredWidth()/2,getMeasuredWidth()/2-120,getMeasuredWidth()/2-120,
                Path.Direction.CCW);
        // DIFFERENCE removes the circle from the clip, so the fill covers everything except the
        // hole.
        canvas.clipPath(path,Region.Op.DIFFERENCE);
        canvas.drawColor(Color.parseColor("#ffffff"));
        // Restoring here drops the hole clip; without it the icon drawn inside the hole would be
        // clipped away.
        canvas.restore();
        // 图标

        canvas.save();
        // The destination rect starts at 0,0, so moving the origin centres it on the hole. With
        // width 1080 and a 250 rect, the origin becomes (415, 295).
        canvas.translate(getMeasuredWidth()/2-mDestRect.width()/2,
                getMeasuredWidth()/2 -120-mDestRect.height()/2);
        canvas.drawBitmap(mBitmap,mSrcRect,mDestRect,mBitPaint);
        canvas.restore();

    }


    private void initPaint() {
        mBitPaint = new Paint(Paint.ANTI_ALIAS_FLAG);//创建画笔
        mBitPaint.setFilterBitmap(true);//设置过滤
        mBitPaint.setDither(true);//设置抖动
    }

    public void initBitmap(int drawable,boolean hide) {
        // The cast requires the resource to be a BitmapDrawable, or a ClassCastException is
        // thrown.
        mBitmap = ((BitmapDrawable) mResources.getDrawable(drawable)).getBitmap();//获取位图对象
        mSrcRect = new Rect(0, 0, mBitmap.getWidth(), mBitmap.getHeight());//创建绘制原区域
        // When hide is true, the destination rect is empty, so drawBitmap shows nothing even
        // though the bitmap is loaded.
        if (!hide){
            mDestRect = new Rect(0, 0, 250, 250);//创建绘制目标区域
        }else {
            mDestRect = new Rect(0, 0, 0, 0);//创建绘制目标区域
        }
        invalidate();//需要调用onDraw函数
    }
}
