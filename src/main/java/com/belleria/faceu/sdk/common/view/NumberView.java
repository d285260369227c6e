/*
 * Draws a horizontal row of numbered circles as a step indicator. Steps before index are filled
 * blue, the current step and later ones are gray, and numbers are white. Short white lines join
 * neighbouring circles. setLength and setIndex store state and request a redraw. onDraw takes all
 * sizes from the view height, and when the row is wider than the view it shifts the row to keep
 * the current step near the middle.
 */
package com.belleria.faceu.sdk.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

public class NumberView extends View {

    private int length = 0; //长度
    private int index = 0;  //当前位置

    private int firstX = 0;  //第一个数字x位置
    private int offsetX = 0;

    private int padding = 50; //连接线长度
    private int size = 30;  //数字大小

    Paint paint = new Paint();

    private int color_blue;
    private int color_white;
    private int color_gray;
    private LinearGradient mLinearGradient;


    public NumberView(Context context) {
        this(context, null);
    }

    public NumberView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public NumberView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(0);
        paint.setTextAlign(Paint.Align.CENTER);

        color_blue = Color.parseColor("#12ADDD");
        color_white = Color.parseColor("#ffffff");
        color_gray = Color.parseColor("#cfcfcf");

        mLinearGradient = new LinearGradient(0, 0, getMeasuredWidth(), 0, new int[]{0xFF4BA7E4, 0xFF5CD0CF}, null, Shader.TileMode.REPEAT);
    }

    /**
     * 设置序号长度
     *
     * @param length
     */
    public void setLength(int length) {
        this.length = length;
        // A length of 0 or less stores the value but does not redraw.
        if (length > 0) invalidate();
    }

    /**
     * 获取序号
     *
     * @return 当前序号
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置序号
     *
     * @param index
     */
    public void setIndex(int index) {
        // An index above length, or equal to the current one, is ignored; index equal to length
        // marks every step done.
        if (index > this.length || index == this.index) return;
        this.index = index;
        invalidate();
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn until a positive length is set.
        if (this.length == 0) return;
        // These overwrite the field defaults on every draw: circle diameter equals view height,
        // and the step pitch is height plus 160.
        this.size = getHeight();
        padding = 160;
        // Example with height 60 and length 5: pitch 220, full row width 60 + 220 × 4 = 940; index
        // 2 sits 440 from the first centre.
        int nowNumberX = this.index * (this.size + this.padding);
        int width = this.size + (this.size + this.padding) * (this.length - 1);
        if (width > getWidth()) {
            // In a 600-wide view, firstX = 300 − 440 = −140, which puts circle 2's centre at 300.
            // The checks below clamp firstX so the row does not pull away from the left or right
            // edge.
            firstX = getWidth() / 2 - nowNumberX;
            if (firstX > this.size / 2) {
                firstX = this.size / 2;
            } else if (firstX + width < getWidth()) {
                firstX = getWidth() - width;
            }
        } else {
            // The row fits, so it is centred: in a 1080-wide view firstX = 70 + 30 = 100, leaving
            // a 70-px gap on each side.
            firstX = (getWidth() - width) / 2 + size / 2;
        }
        // firstX is a field, so it is recomputed above before this loop advances it by one pitch
        // per circle.
        for (int i = 0; i < this.length; i++, firstX += size + padding) {
            // Circles lying fully outside the view horizontally are skipped.
            if (firstX + size / 2 < 0 || firstX - size / 2 > getWidth()) continue;
            paint.setColor(color_blue);
            canvas.drawCircle(firstX, size / 2, size / 2, paint);
            if (i >= index) {
                paint.setColor(color_gray);
            }
            // This second fill repaints the circle gray for the current step and later ones,
            // leaving earlier steps blue.
            canvas.drawCircle(firstX, size / 2, size / 2, paint);

            paint.setTextSize(size - 15);
            if (i < this.length - 1) {
                paint.setColor(color_white);
                // The 60-px connector is centred on the gap's midpoint, 80 px past the circle's
                // right edge; there is none after the last circle.
                canvas.drawLine(firstX + size / 2 + padding / 2 - 30, size / 2, firstX + size / 2 + padding / 2 + 30, size / 2, paint);
            }
            if (i < this.index) {
                paint.setColor(color_gray);
            } else {
                paint.setColor(color_blue);
            }

            Paint.FontMetrics fontMetrics = paint.getFontMetrics();
            float fontTotalHeight = fontMetrics.bottom - fontMetrics.top;
            // The baseline is placed so the font's top-to-bottom box is vertically centred in the
            // circle.
            float y = size - (size - fontTotalHeight) / 2 - fontMetrics.bottom;
            paint.setColor(color_white);
            // Labels are 1-based.
            canvas.drawText((i + 1) + "", firstX, y, paint);
        }

    }


}
