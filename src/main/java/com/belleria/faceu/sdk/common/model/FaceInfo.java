package com.belleria.faceu.sdk.common.model;

/**
 * 人脸信息，由FaceLiveness.faceDetect填写
 */
public class FaceInfo {
    /**
     * 是否检测到人脸
     */
    public boolean hasFace;
    /**
     * 人脸是否正对屏幕
     */
    public boolean isFaceToScreen;
    /**
     * 人脸框左上角x坐标(竖屏图像)
     */
    public int faceX;
    /**
     * 人脸框左上角y坐标(竖屏图像)
     */
    public int faceY;
    /**
     * 人脸框边长
     */
    public int faceSize;
    /**
     * 摄像头帧间隔(ms)
     */
    public float cameraTime;
    /**
     * 处理帧间隔(ms)
     */
    public float frameTime;
    /**
     * 算法耗时(ms)
     */
    public float useTime;
    /**
     * 当前帧描述
     */
    public String errorString = "";
}
