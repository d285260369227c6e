/*
 * Encodes a bitmap as quality-100 JPEG and then Base64 with NO_WRAP, so the result has no line
 * breaks.
 */
package com.belleria.faceu.sdk.common.tool;

import android.graphics.Bitmap;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 图片工具
 */
public class BitmapUtil {

    /**
     * 图片转为 JPEG 的 Base64 字符串，无图片时为空串
     */
    public static String bitmapToBase64(Bitmap bitmap) {
        if (bitmap == null || bitmap.isRecycled()) {
            return "";
        }
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
        return Base64.encodeToString(output.toByteArray(), Base64.NO_WRAP);
    }
}
