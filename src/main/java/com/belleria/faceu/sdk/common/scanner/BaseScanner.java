/*
 * Base camera scanner on the android.hardware.Camera API: prepareScanner opens the camera with the
 * wanted facing, picks a preview size, sets NV21 and auto focus, then calls onInitCamera.
 * resumeScanning attaches a SurfaceHolder, queues one callback buffer and starts preview; each
 * frame goes to onPreview while mRecognize is set, and the same buffer is then queued again. Auto
 * focus is retried every second until it succeeds. pauseScanning stops preview and turns off the
 * torch, and with releaseCamera true it frees the camera and calls onReleaseCamera, after which
 * the next resume opens it again.
 */
package com.belleria.faceu.sdk.common.scanner;

import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.exception.CameraUnavailableException;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头扫描器基类：打开摄像头、选择预览尺寸、对焦、手电筒，
 * 把NV21预览帧(摄像头横屏方向，mPreviewWidth x mPreviewHeight)交给子类处理
 */
public abstract class BaseScanner implements Camera.PreviewCallback,
        Camera.AutoFocusCallback, SurfaceHolder.Callback {
    private static final String TAG = BaseScanner.class.getSimpleName();
    /** 预览宽度上限 */
    private static final int MAX_PREVIEW_WIDTH = 1280;
    /** 对焦失败后重新对焦的间隔(ms) */
    private static final long AUTO_FOCUS_RETRY_DELAY = 1000;

    /**
     * Within this class it is only read in getDisplayOrientation to reach the window service.
     */
    Context context;
    /** 预览帧宽高(摄像头横屏方向) */
    int mPreviewWidth;
    /**
     * Both sizes are read back from the camera after setParameters, so they hold the size the
     * driver accepted; they size the frame buffer and scale the focus area.
     */
    int mPreviewHeight;
    /** 帧数据方向 */
    int mFrameOrientation;
    /** 是否为打开预览后的第一帧 */
    boolean mFirstPreviewFrame = true;
    /** 是否把预览帧交给子类识别 */
    boolean mRecognize = true;
    /** 打开预览后是否已对焦成功 */
    boolean mAutoFocusSuccess = false;
    /** 对焦区域(预览帧坐标)，为空时由摄像头决定 */
    Rect mFocusRect;

    /**
     * Null until prepareScanner has fully configured a camera, and again after release; a camera
     * whose setup fails is released and never stored here.
     */
    private Camera mCamera;
    /**
     * While true, resumeScanning returns at once; it also gates cancelAutoFocus and focus
     * attempts, and buffers are re-queued only while it is set.
     */
    private boolean mPreviewing = false;
    /**
     * Changes only when the requested flash mode is supported and applied, so a device without a
     * torch keeps it false.
     */
    private boolean mLightOpen = false;
    /**
     * The holder this scanner is registered on as SurfaceHolder.Callback; resumeScanning with
     * another holder unregisters from this one first.
     */
    private SurfaceHolder mSurfaceHolder;
    /**
     * new Handler() binds to the Looper of the thread that builds the scanner, so the scanner must
     * be built on such a thread and the retry runs there.
     */
    private final Handler mFocusHandler = new Handler();
    /**
     * Posted only from onAutoFocus after a failed focus and removed before every attempt and on
     * pause, so at most one retry is pending.
     */
    private final Runnable mAutoFocusRunnable = new Runnable() {
        @Override
        public void run() {
            doAutoFocus();
        }
    };

    BaseScanner(Context context, int currentFrameOrientation) {
        this.context = context;
        this.mFrameOrientation = currentFrameOrientation;
    }

    /**
     * 0为后置 , 1为前置
     */
    abstract int getCameraId();

    /**
     * 预览帧的高宽比
     */
    abstract float getH2wRatio();

    /**
     * 摄像头已打开并设置好参数
     */
    abstract void onInitCamera(int previewFormat);

    /**
     * 摄像头已释放
     */
    abstract void onReleaseCamera();

    /**
     * 一帧NV21预览数据
     */
    abstract void onPreview(byte[] data, Camera camera);

    /**
     * 打开摄像头，打不开时抛出CameraUnavailableException
     */
    public void prepareScanner() {
        // Reset even when the camera is already open, so the next delivered frame counts as the
        // first again.
        mFirstPreviewFrame = true;
        if (mCamera != null) {
            return;
        }
        // getCameraId is compared with CameraInfo.facing, where the back constant is 0 and the
        // front constant is 1.
        int cameraIndex = findCamera(getCameraId());
        if (cameraIndex < 0) {
            throw new CameraUnavailableException();
        }
        Camera camera;
        try {
            // Camera.open throws RuntimeException when the camera is in use or disabled; that and
            // a null return both become CameraUnavailableException.
            camera = Camera.open(cameraIndex);
        } catch (RuntimeException e) {
            ZQLog.w(TAG, e.getMessage(), e);
            throw new CameraUnavailableException();
        }
        if (camera == null) {
            throw new CameraUnavailableException();
        }
        try {
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = choosePreviewSize(parameters.getSupportedPreviewSizes());
            if (size != null) {
                parameters.setPreviewSize(size.width, size.height);
            }
            parameters.setPreviewFormat(ImageFormat.NV21);
            List<String> focusModes = parameters.getSupportedFocusModes();
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }
            camera.setParameters(parameters);
            // Read back because the driver may adjust requested values.
            Camera.Size previewSize = camera.getParameters().getPreviewSize();
            mPreviewWidth = previewSize.width;
            mPreviewHeight = previewSize.height;
            // Rotates only what the preview surface shows; the bytes passed to onPreview keep the
            // sensor's landscape layout.
            camera.setDisplayOrientation(getDisplayOrientation(cameraIndex));
        } catch (RuntimeException e) {
            ZQLog.w(TAG, e.getMessage(), e);
            // Released before throwing so a failed setup does not keep the device open, and
            // mCamera stays null.
            camera.release();
            throw new CameraUnavailableException();
        }
        mCamera = camera;
        // Called after mCamera is set, so the subclass can already use the camera.
        onInitCamera(ImageFormat.NV21);
    }

    /**
     * 开始(或恢复)预览，帧数据交给onPreview
     */
    public boolean resumeScanning(SurfaceHolder holder) {
        try {
            if (mCamera == null) {
                prepareScanner();
            }
            if (mPreviewing) {
                return true;
            }
            if (mSurfaceHolder != holder) {
                if (mSurfaceHolder != null) {
                    mSurfaceHolder.removeCallback(this);
                }
                mSurfaceHolder = holder;
                holder.addCallback(this);
            }
            // When the surface is not valid yet, preview starts without a display, and
            // surfaceCreated attaches it later because mPreviewing is already true.
            if (holder.getSurface() != null && holder.getSurface().isValid()) {
                mCamera.setPreviewDisplay(holder);
            }
            // One buffer holds a full NV21 frame at 12 bits per pixel: 1280x720 needs
            // 1280*720*12/8 = 1,382,400 bytes. With a single buffer, frames that arrive while it
            // is out are dropped until onPreviewFrame queues it again.
            mCamera.addCallbackBuffer(new byte[mPreviewWidth * mPreviewHeight
                    * ImageFormat.getBitsPerPixel(ImageFormat.NV21) / 8]);
            mCamera.setPreviewCallbackWithBuffer(this);
            mCamera.startPreview();
            mPreviewing = true;
            mFirstPreviewFrame = true;
            mAutoFocusSuccess = false;
            // Focus starts only after mPreviewing is true, because doAutoFocus returns early
            // otherwise.
            doAutoFocus();
            return true;
        } catch (Exception e) {
            // Any exception, including a camera that cannot be opened, is logged and turned into
            // false.
            ZQLog.w(TAG, e.getMessage(), e);
            return false;
        }
    }

    /**
     * 暂停预览并关闭手电筒
     *
     * @param releaseCamera 是否同时释放摄像头
     */
    public void pauseScanning(boolean releaseCamera) {
        // Removed first so a pending retry cannot call autoFocus after preview stops, even when no
        // camera is open.
        mFocusHandler.removeCallbacks(mAutoFocusRunnable);
        if (mCamera == null) {
            return;
        }
        // The torch is switched off while the camera is still open; after release setLight returns
        // early and mLightOpen would keep its value.
        setLight(false);
        try {
            if (mPreviewing) {
                mCamera.cancelAutoFocus();
            }
            // The frame callback is cleared before stopPreview so no further frames reach
            // onPreview.
            mCamera.setPreviewCallbackWithBuffer(null);
            mCamera.stopPreview();
        } catch (RuntimeException e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
        mPreviewing = false;
        // The holder callback is removed before release so surfaceCreated cannot reach a released
        // camera; onReleaseCamera runs last.
        if (releaseCamera) {
            if (mSurfaceHolder != null) {
                mSurfaceHolder.removeCallback(this);
                mSurfaceHolder = null;
            }
            mCamera.release();
            mCamera = null;
            onReleaseCamera();
        }
    }

    /**
     * 结束扫描，释放摄像头
     */
    public void endScanning() {
        pauseScanning(true);
    }

    /**
     * 打开或关闭手电筒
     */
    public void openCloseLight() {
        setLight(!mLightOpen);
    }

    public boolean isLightOpen() {
        return mLightOpen;
    }

    private void setLight(boolean open) {
        // Returns early when there is no camera or the state would not change, so pausing twice
        // does not set parameters again.
        if (mCamera == null || open == mLightOpen) {
            return;
        }
        try {
            Camera.Parameters parameters = mCamera.getParameters();
            String flashMode = open ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF;
            List<String> flashModes = parameters.getSupportedFlashModes();
            if (flashModes != null && flashModes.contains(flashMode)) {
                parameters.setFlashMode(flashMode);
                mCamera.setParameters(parameters);
                mLightOpen = open;
            }
        } catch (RuntimeException e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }

    /**
     * 对焦(有mFocusRect时对焦该区域)，成功后置mAutoFocusSuccess
     */
    void doAutoFocus() {
        // Clears any pending retry so a direct call and a scheduled one do not both run.
        mFocusHandler.removeCallbacks(mAutoFocusRunnable);
        if (mCamera == null || !mPreviewing) {
            return;
        }
        try {
            // mFocusRect is read on every attempt, so a new rect takes effect at the next focus.
            if (mFocusRect != null && mPreviewWidth > 0 && mPreviewHeight > 0) {
                Camera.Parameters parameters = mCamera.getParameters();
                if (parameters.getMaxNumFocusAreas() > 0) {
                    // With a 1280x720 preview, the rect (320,180,960,540) maps edge by edge to
                    // (-500,-500,500,500).
                    Rect area = new Rect(toFocusArea(mFocusRect.left, mPreviewWidth),
                            toFocusArea(mFocusRect.top, mPreviewHeight),
                            toFocusArea(mFocusRect.right, mPreviewWidth),
                            toFocusArea(mFocusRect.bottom, mPreviewHeight));
                    List<Camera.Area> areas = new ArrayList<>();
                    // Weight 1000 is the top of the 1 to 1000 range that Camera.Area accepts.
                    areas.add(new Camera.Area(area, 1000));
                    parameters.setFocusAreas(areas);
                    mCamera.setParameters(parameters);
                }
            }
            mCamera.autoFocus(this);
        } catch (RuntimeException e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        // Success ends the retry loop; failure schedules doAutoFocus again after
        // AUTO_FOCUS_RETRY_DELAY, one second.
        if (success) {
            mAutoFocusSuccess = true;
        } else {
            mFocusHandler.postDelayed(mAutoFocusRunnable, AUTO_FOCUS_RETRY_DELAY);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data == null) {
            return;
        }
        if (mRecognize) {
            onPreview(data, camera);
        }
        // The buffer is re-queued only while previewing on this same camera, so frames delivered
        // during pause or from a released camera are not queued again.
        if (mPreviewing && camera == mCamera) {
            camera.addCallbackBuffer(data);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Attaches a newly created surface to a running preview, which covers the case where
        // resumeScanning started without a valid surface.
        if (mCamera != null && mPreviewing) {
            try {
                mCamera.setPreviewDisplay(holder);
            } catch (Exception e) {
                ZQLog.w(TAG, e.getMessage(), e);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
    }

    /**
     * 朝向(CameraInfo.facing)与getCameraId()一致的摄像头序号，没有时为-1
     */
    private int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first index with the wanted facing, or -1 when none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 高宽比最接近getH2wRatio()的预览尺寸，同比例取宽度不超过上限的最大尺寸
     */
    private Camera.Size choosePreviewSize(List<Camera.Size> sizes) {
        if (sizes == null) {
            return null;
        }
        float ratio = getH2wRatio();
        Camera.Size best = null;
        // Sizes with width at most MAX_PREVIEW_WIDTH beat wider ones; within the same group the
        // height/width ratio closer to getH2wRatio wins, and ratios within 0.01 count as equal, so
        // the larger area wins. With ratio 0.75 and the list 1920x1080, 1280x720, 640x480: the
        // first becomes best, 1280x720 replaces it because it fits, then 640x480 wins with ratio
        // 0.75 against 0.5625.
        for (Camera.Size size : sizes) {
            if (best == null) {
                best = size;
                continue;
            }
            boolean fits = size.width <= MAX_PREVIEW_WIDTH;
            boolean bestFits = best.width <= MAX_PREVIEW_WIDTH;
            if (fits != bestFits) {
                if (fits) {
                    best = size;
                }
                continue;
            }
            float diff = Math.abs((float) size.height / size.width - ratio);
            float bestDiff = Math.abs((float) best.height / best.width - ratio);
            if (diff < bestDiff - 0.01f
                    || (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best;
    }

    /**
     * 竖屏界面下预览画面需要旋转的角度
     */
    private int getDisplayOrientation(int cameraIndex) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraIndex, info);
        int degrees = 0;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        switch (wm.getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                degrees = 90;
                break;
            case Surface.ROTATION_180:
                degrees = 180;
                break;
            case Surface.ROTATION_270:
                degrees = 270;
                break;
            default:
                break;
        }
        // Front cameras are mirrored, hence the separate formula: a front camera with orientation
        // 270 at ROTATION_0 gives (360 - 270) % 360 = 90, and a back camera with orientation 90 at
        // ROTATION_90 gives (90 - 90 + 360) % 360 = 0.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            return (360 - (info.orientation + degrees) % 360) % 360;
        }
        return (info.orientation - degrees + 360) % 360;
    }

    /**
     * 预览帧坐标转为摄像头对焦区域坐标(-1000~1000)
     */
    private static int toFocusArea(int value, int size) {
        // Maps 0..size onto -1000..1000 with integer division: value 320 with size 1280 gives
        // 320*2000/1280 - 1000 = -500; values outside the frame are clamped to the ends.
        int area = value * 2000 / size - 1000;
        return Math.max(-1000, Math.min(1000, area));
    }
}
