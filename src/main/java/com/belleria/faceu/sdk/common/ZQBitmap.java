/*
 * Pairs an Android Bitmap with a float score in one mutable holder.
 */
package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;

public class ZQBitmap
{
    /**
     * Null until a caller assigns it; score likewise starts at zero.
     */
    public Bitmap bitmap;
    /**
     * bitmap的分数
     */
    public float  score;
}
