package com.belleria.faceu.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;

import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.OcrParam;

/**
 * ocr封装类
 */
public class IDCardOCR {

    static {
        System.loadLibrary(Constant.getLibName());
    }

    /**
     * 模块是否已初始化成功
     */
    boolean hasInit = false;

    /**
     * OcrParam fields fill the native parameters by position. detectThreshFront/Back feed the
     * glare pair, clearThreshFront/Back feed the blur pair. If initModule returns false, hasInit
     * stays false and every checked call throws.
     */
    public void init(Context context, OcrParam param) {
        hasInit = initModule(param.minBright, param.maxBright, param.detectThreshFront, param.detectThreshBack,
                param.clearThreshFront, param.clearThreshBack, param.scaleSize);
    }

    public void releaseModule() {
        release();
    }

    /**
     * At most one listener. Setting a new one replaces the old.
     */
    OcrDetectListener ocrDetectListener = null;

    public void setOcrDetectListener(OcrDetectListener listener) {
        this.ocrDetectListener = listener;
    }

    public void removeOcrDetectListener() {
        this.ocrDetectListener = null;
    }

    /* ------接口api-------- */
    // 身份证ocr
    /**
     * 初始化模块
     *
     * @param minBrightness  框内最小亮度阀值
     * @param maxBrightness  框内最大亮度阀值
     * @param glareThreshold 框内反光阀值
     * @param glareMinimum   框内反光比率阀值
     * @param blurThreshold  框内模糊阀值
     * @param blurMinimum    框内模糊比率阀值
     * @param scaleSize      图像处理缩放比率
     * @return true-初始化成功 false-初始化失败
     */
    private native boolean initModule(
            int minBrightness, int maxBrightness,
            float glareThreshold, float glareMinimum,
            float blurThreshold, float blurMinimum,
            float scaleSize
    ) throws NativeException;

    /**
     * 初始化模块
     */
    private native boolean init(
            String ocr_model, String liveness_model, int minBright, int maxBright,
            float blurThresh, int minBlur, int maxBlur, float lightThresh,
            int isCheckType, int landscape, float book_score,
            float book_blurScore, float book_lightScore, float book_GlareScore,
            float book_MirrorGlareScore) throws NativeException;

    /**
     * 设置裁剪roi
     *
     * @param x      身份证区域左上角x坐标
     * @param y      身份证区域左上角y坐标
     * @param width  身份证区域宽
     * @param height 身份证区域高
     */
    private native void setRoi(int x, int y, int width, int height);

    /**
     * 释放裁剪roi
     */
    private native void releaseRoi();

    /**
     * 释放模块
     */
    private native void release();

    public void setCardRoi(int x, int y, int width, int height) {
        setRoi(x, y, width, height);
    }

    public void releaseCardRoi() {
        releaseRoi();
    }

    /**
     * Guards detection and preview-frame calls. It throws the unchecked NativeException instead of
     * returning a failure value.
     */
    void checkInit() {
        if (!hasInit) {
            throw new NativeException("IDcardOcr has not been inited yet");
        }
    }

    //检测id卡正面
    public boolean idCardFrontDetect(byte[] cameraData, int height, int width, DetectionInfo detectInfo, Bitmap.Config rgbConfig) {
        checkInit();
        return cardDetect(cameraData, height, width, detectInfo, rgbConfig, 0);
    }

    //检测id卡反面
    public boolean idCardBackDetect(byte[] cameraData, int height, int width, DetectionInfo detectInfo, Bitmap.Config rgbConfig) {
        checkInit();
        return cardDetect(cameraData, height, width, detectInfo, rgbConfig, 1);
    }

    /**
     * 检测身份证
     *
     * @param cameraData 图片
     * @param height     图片高
     * @param width      图片宽
     * @param detectInfo
     * @param rgbBitmap  返回图片
     * @param cardType   0-正面, 1-反面
     * @return -检测到Id Card true, 否则false
     */
    private native boolean cardDetect(byte[] cameraData, int height, int width, DetectionInfo detectInfo, Bitmap.Config rgbBitmap, int cardType) throws NativeException;

    /**
     * 计算框
     *
     * @param screenWidth  预览宽
     * @param screenHeight 预览高
     * @param cameraWidth  图像宽
     * @param cameraHeight 图像高
     * @param scale        比例
     * @param rect         ROI区域信息
     */
    private native void getFrame(int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, int scale, Rect rect);

    /**
     * 计算预览框
     */
    public void getPreviewFrame(int screenWidth, int screenHeight, int cameraWidth, int cameraHeight, int scale, Rect rect) {
        checkInit();
        getFrame(screenWidth, screenHeight, cameraWidth, cameraHeight, scale, rect);
    }


    public interface OcrDetectListener {
        //返回false不调用下一步拍照，返回true下一步拍照，不设置回调默认拍照
        boolean detectSuccess(int type, Bitmap idCardFace, Bitmap originalFaceBitmap, float clearScore, float clearFaceScore, float minClearScore);


        //返回分数信息
        void detectScore(float blurry, float brightness, float roundness);
    }

    //内部回调detectSuccess
    boolean detectSuccess(int type, Bitmap idCardFace, Bitmap originalFaceBitmap, float clearScore, float clearFaceScore, float minClearScore) {
        if (ocrDetectListener != null) {
            return ocrDetectListener.detectSuccess(type, idCardFace, originalFaceBitmap, clearScore, clearFaceScore, minClearScore);
        }

        return true;
    }

    //内部回调detectScore
    void detectScore(float blurry, float brightness, float roundness) {
        if (ocrDetectListener != null) {
            ocrDetectListener.detectScore(blurry, brightness, roundness);
        }
    }
}
