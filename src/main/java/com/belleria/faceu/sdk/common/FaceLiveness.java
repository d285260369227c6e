/*
 * Wraps a native face liveness detector. initModule looks up seven raw model resources by name in
 * the host app, hands their ids to FileUtil, and then passes the private "ll_model" directory path
 * to native init. Frames then go through faceDetect, and setType picks the action to check.
 * onDetectFace and onLoseFace log each event and forward it to the optional listener.
 * releaseModule clears the listener and frees the native side.
 */
package com.belleria.faceu.sdk.common;

import android.content.Context;

import com.belleria.faceu.sdk.common.model.FaceInfo;
import com.belleria.faceu.sdk.common.tool.FileUtil;

import java.io.File;

/**
 * 活体检测封装类
 */
public class FaceLiveness {
    static {
        // Runs once, when the class is first initialized, using whatever library name Constant
        // holds at that moment.
        System.loadLibrary(Constant.getLibName());
    }

    //检测类型：眨眼
    public final static int ZQFaceARDetectorBlink = 0;
    //检测类型：微笑
    public final static int ZQFaceARDetectorSmile = 1;
    //检测类型：向左
    public final static int ZQFaceARDetectorFaceToLeft = 2;
    //检测类型：向右
    public final static int ZQFaceARDetectorFaceToRight = 3;
    //检测类型：左右摇头
    public final static int ZQFaceARDetectorSwingHead = 6;

    // 活体检测监听器
    private FaceChangeListener faceChangeListener;

    /**
     * 活体检测模块初始化
     *
     * @param context
     */
    public void initModule(Context context) {
        // Passing null means no callbacks until setFaceChangeListener is called.
        initModule(context, null);
    }

    /**
     * 活体检测模块初始化
     *
     * @param context
     */
    public void initModule(Context context, FaceChangeListener faceChangeListener) {
        // Replaces any earlier listener, including with null.
        this.faceChangeListener = faceChangeListener;

        // getIdentifier returns 0 when no resource of that name and type exists, so the host app
        // must package these raw files.
        int fileId = context.getResources().getIdentifier("angle_super_v1", "raw", context.getPackageName());
        int eyeCloseModel = context.getResources().getIdentifier("eye_close", "raw", context.getPackageName());
        int eyeOpenModel = context.getResources().getIdentifier("eye_open", "raw", context.getPackageName());
        int eyeModel = context.getResources().getIdentifier("eye_svm", "raw", context.getPackageName());
        int labModel = context.getResources().getIdentifier("lab", "raw", context.getPackageName());
        int llMdModel = context.getResources().getIdentifier("ll_md", "raw", context.getPackageName());
        int llSsModel = context.getResources().getIdentifier("ll_ss", "raw", context.getPackageName());
        FileUtil.getRawFilePath(context, fileId, eyeCloseModel, eyeOpenModel, eyeModel, labModel, llMdModel, llSsModel);

        // getDir creates the directory when it is absent, under the app's private storage.
        File llModel = context.getDir("ll_model", Context.MODE_PRIVATE);
        // Appends a separator so that init gets a path ending in "/", e.g. ".../app_ll_model/".
        String llModelPath = llModel.getPath() + "/";
        // May throw NativeException, which is unchecked, so callers are not forced to catch it.
        init(llModelPath);
    }

    /**
     * 释放活体检测模块
     */
    public void releaseModule() {
        // The listener is dropped before the native release.
        this.faceChangeListener = null;
        release();
    }

    void onLoseFace() {
        ZQLog.i("FaceLiveness", "onLoseFace");
        // Without a listener the event is only logged.
        if (this.faceChangeListener != null) {
            this.faceChangeListener.onLoseFace();
        }
    }

    void onDetectFace(boolean result) {
        ZQLog.i("FaceLiveness", "onDetectFace: " + result);
        if (this.faceChangeListener != null) {
            this.faceChangeListener.onDetectFace(result);
        }
    }

    public void setFaceChangeListener(FaceChangeListener faceChangeListener) {
        this.faceChangeListener = faceChangeListener;
    }

    public interface FaceChangeListener {
        /**
         * 活体检测识别到人脸
         *
         * @param result 检测结果
         */
        void onDetectFace(boolean result);

        /**
         * 活体检测丢失人脸
         */
        void onLoseFace();

    }

    /**
     * 活体检测初始化
     *
     * @param ll_model 模型存放路径
     * @throws NativeException
     */
    private native void init(String ll_model) throws NativeException;

    /**
     * 释放活体检测模块
     */
    private native void release();

    /**
     * 单帧活体检测
     * <p>
     * return:
     * -1 : 未初始化或者系统异常
     * 0 : 不存在人脸
     * 1 : 成功检测到人脸
     *
     * @param src_data      检测图片格式为RGB888
     * @param width         图片宽
     * @param height        图片高
     * @param rect          yuv->rgb后人脸框
     * @param fromUser      是否直接由用户放入data数据
     * @return 0:丢失人脸 1:识别到人脸
     */
    public native int faceDetect(byte[] src_data, int width, int height, FaceInfo rect, boolean fromUser) throws NativeException;

    /**
     * 选择检测方式
     *
     * @param type
     */
    public native void setType(int type);
}
