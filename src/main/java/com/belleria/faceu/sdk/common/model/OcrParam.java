/*
 * Public-field bundle of tuning values for ID-card detection: a brightness range, two sets of
 * face-detection settings, a face confidence threshold, per-side edge and clarity thresholds, and
 * a scale factor. The constructor takes all fourteen values in field order, and getOcrParam
 * supplies a preset.
 */
package com.belleria.faceu.sdk.common.model;

/**
 * 身份证检测参数
 */
public class OcrParam {
    // 框内最小、最大平均亮度(0-255)
    public int minBright;
    public int maxBright;
    // 人脸检测参数：缩放比率、邻近数、最小尺寸
    public float faceScale1;
    public int faceNum1;
    public int faceSize1;
    public float faceScale2;
    public int faceNum2;
    public int faceSize2;
    // 人脸检测置信度阈值
    public double faceThresh;
    // 卡片检测阈值：边缘对比度(占亮度范围的比率)
    public float detectThreshFront;
    public float detectThreshBack;
    // 清晰度阈值
    public float clearThreshFront;
    public float clearThreshBack;
    // 图像处理缩放比率
    public float scaleSize;

    /**
     * Arguments are positional and several share a type, so swapping, for example, faceNum1 and
     * faceSize1 still compiles; keep the order the same as the fields.
     */
    public OcrParam(int minBright, int maxBright,
                    float faceScale1, int faceNum1, int faceSize1,
                    float faceScale2, int faceNum2, int faceSize2,
                    double faceThresh, float detectThreshFront, float detectThreshBack,
                    float clearThreshFront, float clearThreshBack, float scaleSize) {
        this.minBright = minBright;
        this.maxBright = maxBright;
        this.faceScale1 = faceScale1;
        this.faceNum1 = faceNum1;
        this.faceSize1 = faceSize1;
        this.faceScale2 = faceScale2;
        this.faceNum2 = faceNum2;
        this.faceSize2 = faceSize2;
        this.faceThresh = faceThresh;
        this.detectThreshFront = detectThreshFront;
        this.detectThreshBack = detectThreshBack;
        this.clearThreshFront = clearThreshFront;
        this.clearThreshBack = clearThreshBack;
        this.scaleSize = scaleSize;
    }

    /**
     * 默认参数
     */
    public static OcrParam getOcrParam() {
        // The preset maps by position: brightness 60 to 230, first face set 1.1, 3 and 40, second
        // set 1.2, 2 and 60, face threshold 0.7, front and back edge thresholds 0.1, clarity
        // thresholds 4.0, and scale 1.0.
        return new OcrParam(60, 230, 1.1f, 3, 40, 1.2f, 2, 60, 0.7,
                0.1f, 0.1f, 4.0f, 4.0f, 1.0f);
    }
}
