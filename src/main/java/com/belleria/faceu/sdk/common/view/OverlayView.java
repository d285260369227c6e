/*
 * Draws the ID-card scanning overlay on top of a camera preview. Callers push state through the
 * setters, and each setter calls invalidate so that onDraw repaints from the fields. Nothing is
 * drawn until setGuideAndRotation has supplied the guide rectangle. onDraw paints in a fixed
 * order: a translucent mask around the guide, white corner marks, highlighted edges taken from the
 * latest DetectionInfo, and finally the tip image and instruction text, which are rotated about
 * the guide's centre.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.belleria.faceu.sdk.common.model.DetectionInfo;

/**
 * 身份证扫描的覆盖层：扫描框外的遮罩、扫描框四角、检测到的卡片边缘、提示文字和提示图片
 */
public class OverlayView extends View {
    /**
     * Translucent black (alpha 0x99), so the preview stays visible outside the guide.
     */
    private static final int MASK_COLOR = Color.parseColor("#99000000");
    private static final int EDGE_COLOR = Color.parseColor("#6BC7B8");
    /**
     * The stroke width in pixels, shared by the corner marks and the detected-edge lines.
     */
    private static final int LINE_WIDTH = 8;
    /**
     * The length in pixels of each arm of a corner mark, measured inward from the guide's corner.
     */
    private static final int CORNER_LENGTH = 60;

    private final Paint mMaskPaint = new Paint();
    private final Paint mGuidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mEdgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Rect mGuide;
    private int mRotation;
    private Rect mCameraPreviewRect;
    private DetectionInfo mDetectionInfo;
    private String mScanInstructions = "";
    private Bitmap mTipBitmap;
    private boolean mTipCenter;
    private boolean mTipHide;

    public OverlayView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mMaskPaint.setColor(MASK_COLOR);
        mGuidePaint.setColor(Color.WHITE);
        mGuidePaint.setStrokeWidth(LINE_WIDTH);
        mEdgePaint.setColor(EDGE_COLOR);
        mEdgePaint.setStrokeWidth(LINE_WIDTH);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(44);
    }

    /**
     * 扫描框(屏幕坐标)及提示文字的旋转角度
     */
    public void setGuideAndRotation(Rect guide, int rotation) {
        // The rectangle is copied, so later changes the caller makes to its own Rect do not move
        // the guide.
        mGuide = new Rect(guide);
        mRotation = rotation;
        invalidate();
    }

    /**
     * 预览画面所在区域，遮罩只画在其中；为空时遮住整个视图
     */
    public void setCameraPreviewRect(Rect rect) {
        // The reference is stored as given, so changes the caller later makes to this Rect take
        // effect on the next draw.
        mCameraPreviewRect = rect;
        invalidate();
    }

    /**
     * 扫描框四角的颜色
     */
    public void setGuideColor(int color) {
        mGuidePaint.setColor(color);
        invalidate();
    }

    /**
     * 最新的检测结果，检测到的边缘高亮
     */
    public void setDetectionInfo(DetectionInfo detectionInfo) {
        mDetectionInfo = detectionInfo;
        invalidate();
    }

    /**
     * 扫描框上方的提示文字
     */
    public void setScanInstructions(String scanInstructions) {
        // Null becomes "", so that drawText in onDraw always gets a string.
        mScanInstructions = scanInstructions == null ? "" : scanInstructions;
        invalidate();
    }

    /**
     * 扫描框内的提示图片
     *
     * @param drawable 图片资源
     * @param center   true：原尺寸画在扫描框中央；false：铺满扫描框
     * @param hide     是否隐藏
     */
    public void initBitmap(int drawable, boolean center, boolean hide) {
        // The decode runs on the calling thread. If it yields null, onDraw skips the image.
        mTipBitmap = BitmapFactory.decodeResource(getResources(), drawable);
        mTipCenter = center;
        mTipHide = hide;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Without a guide there is nothing to place the mask, corners or text around, so even the
        // mask is skipped.
        if (mGuide == null) {
            return;
        }
        // With no preview rect or an empty one, the mask covers the whole view instead.
        Rect area = mCameraPreviewRect == null || mCameraPreviewRect.isEmpty()
                ? new Rect(0, 0, getWidth(), getHeight()) : mCameraPreviewRect;
        // The mask is four bands that do not overlap, so the translucent paint never darkens any
        // area twice. The top and bottom bands span the full width, and the side bands cover only
        // the guide's height. For example, with area 0,0,1080,1920 and guide 100,600,980,1160, the
        // bands are y 0–600 and y 1160–1920 at full width, plus x 0–100 and x 980–1080 between
        // them.
        canvas.drawRect(area.left, area.top, area.right, mGuide.top, mMaskPaint);
        canvas.drawRect(area.left, mGuide.bottom, area.right, area.bottom, mMaskPaint);
        canvas.drawRect(area.left, mGuide.top, mGuide.left, mGuide.bottom, mMaskPaint);
        canvas.drawRect(mGuide.right, mGuide.top, area.right, mGuide.bottom, mMaskPaint);

        drawCorners(canvas);

        // Each flagged edge is drawn over the guide's border in EDGE_COLOR. Because this comes
        // after drawCorners, it covers the corner marks where they meet.
        if (mDetectionInfo != null) {
            if (mDetectionInfo.topEdge) {
                canvas.drawLine(mGuide.left, mGuide.top, mGuide.right, mGuide.top, mEdgePaint);
            }
            if (mDetectionInfo.bottomEdge) {
                canvas.drawLine(mGuide.left, mGuide.bottom, mGuide.right, mGuide.bottom, mEdgePaint);
            }
            if (mDetectionInfo.leftEdge) {
                canvas.drawLine(mGuide.left, mGuide.top, mGuide.left, mGuide.bottom, mEdgePaint);
            }
            if (mDetectionInfo.rightEdge) {
                canvas.drawLine(mGuide.right, mGuide.top, mGuide.right, mGuide.bottom, mEdgePaint);
            }
        }

        // Only the tip image and the text are rotated. The mask, corners and edges stay in screen
        // orientation, and restore undoes the rotation.
        canvas.save();
        canvas.rotate(mRotation, mGuide.centerX(), mGuide.centerY());
        if (mTipBitmap != null && !mTipHide) {
            if (mTipCenter) {
                canvas.drawBitmap(mTipBitmap, mGuide.centerX() - mTipBitmap.getWidth() / 2f,
                        mGuide.centerY() - mTipBitmap.getHeight() / 2f, mBitmapPaint);
            } else {
                // A null source rectangle means the whole bitmap, stretched to fill the guide.
                canvas.drawBitmap(mTipBitmap, null, mGuide, mBitmapPaint);
            }
        }
        // The baseline sits one text size above the guide's top. With size 44 and guide.top 600,
        // that is y = 556, centred on the guide.
        canvas.drawText(mScanInstructions, mGuide.centerX(), mGuide.top - mTextPaint.getTextSize(), mTextPaint);
        canvas.restore();
    }

    private void drawCorners(Canvas canvas) {
        // Each corner gets two strokes that run inward along the guide's sides.
        int l = mGuide.left, t = mGuide.top, r = mGuide.right, b = mGuide.bottom;
        canvas.drawLine(l, t, l + CORNER_LENGTH, t, mGuidePaint);
        canvas.drawLine(l, t, l, t + CORNER_LENGTH, mGuidePaint);
        canvas.drawLine(r, t, r - CORNER_LENGTH, t, mGuidePaint);
        canvas.drawLine(r, t, r, t + CORNER_LENGTH, mGuidePaint);
        canvas.drawLine(l, b, l + CORNER_LENGTH, b, mGuidePaint);
        canvas.drawLine(l, b, l, b - CORNER_LENGTH, mGuidePaint);
        canvas.drawLine(r, b, r - CORNER_LENGTH, b, mGuidePaint);
        canvas.drawLine(r, b, r, b - CORNER_LENGTH, mGuidePaint);
    }
}
