/*
 * Public-field holder for one card-detection result: edge flags, card side, lighting and focus
 * values, and cropped bitmaps. detected() combines the four edge flags.
 */
package com.belleria.faceu.sdk.common.model;

import android.graphics.Bitmap;

/**
 * 身份证检测信息，由IDCardOCR.cardDetect填写
 */
public class DetectionInfo {
    /**
     * 卡片四条边是否检测到(竖屏图像中的上、下、左、右)
     */
    public boolean topEdge;
    public boolean bottomEdge;
    public boolean leftEdge;
    public boolean rightEdge;
    /**
     * 0-正面, 1-反面
     */
    public int cardType;
    /**
     * -1 过暗, 0 正常, 1 过亮
     */
    public int lightType;
    /**
     * 是否需要对焦
     */
    public boolean isNeedFocus;
    /**
     * 清晰度
     */
    public float focusScore;
    /**
     * 清晰度阈值
     */
    public float minFocusScore;
    /**
     * 亮度
     */
    public float brightScore;
    public boolean isHasFront;
    public boolean isHasBack;
    public Bitmap frontBitmap;
    public Bitmap frontFaceBitmap;
    public Bitmap backBitmap;

    /**
     * 四条边都检测到即检测到卡片
     */
    public boolean detected() {
        // A single missing edge makes the card undetected; for example, three edges found out of
        // four returns false.
        return topEdge && bottomEdge && leftEdge && rightEdge;
    }
}
