/*
 * Base of the capture screens. It keeps the screen on, asks for the camera permission before
 * creating the scanner, and restarts the preview on each resume. If any of that fails, it closes
 * with a camera error. Subclasses set closeSdkType, closeErrorCode and sendCloseCommand before
 * finishing. onDestroy then reports the order's tracked events plus an sdk_close event and drops
 * the order's list. In debug mode, captured bitmaps are also written to files on a background
 * thread.
 */
package com.belleria.faceu.sdk.common.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.WindowManager;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.BusinessCloseAsyncTask;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.SpecifyParms;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 采集页面(身份证、活体)的基类：摄像头权限、预览恢复、交易关闭上报
 */
public abstract class ZQCameraActivity extends Activity {
    private static final int REQUEST_CAMERA_PERMISSION = 1001;

    protected SpecifyParms mSpecifyParms;
    /** 是否人脸登录 */
    protected boolean mIsLogin = false;
    /** 关闭类型：1-用户取消 2-超时/次数超限 3-摄像头错误 4-完成 */
    protected int closeSdkType = 0;
    /**
     * Sent as the sdk_close event's error code; it stays empty unless something sets it.
     */
    protected String closeErrorCode = "";
    /** 页面关闭时是否上报交易关闭(sdk_close) */
    protected boolean sendCloseCommand = false;
    protected String resultDetail;
    /** 正在申请摄像头权限，onResume时不打开预览 */
    protected boolean needHangResume = false;

    /**
     * 读取页面参数
     */
    protected abstract void initData();

    /**
     * 摄像头打开前显示的页面
     */
    protected abstract void showCameraWaitingView();

    /**
     * 有摄像头权限后创建扫描器和预览页面
     */
    protected abstract void showCameraScannerOverlay();

    /**
     * 恢复预览
     */
    protected abstract boolean restartPreview();

    protected abstract boolean getDebug();

    /**
     * 订单超时
     */
    public abstract void notifyUserTimeout(boolean isOcr, boolean isFront, boolean isSuccess, String errorCode);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initData();
        showCameraWaitingView();
        // Below Android 6 the permission is granted at install, so the scanner is created at once.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            showCameraScannerOverlay();
        } else {
            // onResume runs right after onCreate and again when the permission dialog closes. This
            // flag keeps it from restarting a preview that does not exist yet.
            needHangResume = true;
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != REQUEST_CAMERA_PERMISSION) {
            return;
        }
        needHangResume = false;
        // An empty result, as when the request is interrupted, counts as a denial and ends the
        // screen with a camera error.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            showCameraScannerOverlay();
        } else {
            finishWithCameraError();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Skipped while the permission is pending or the screen is already finishing. Otherwise, a
        // preview that cannot restart ends the screen.
        if (!needHangResume && !isFinishing() && !restartPreview()) {
            finishWithCameraError();
        }
    }

    private void finishWithCameraError() {
        // Type 3 is the camera-error close. Setting sendCloseCommand makes onDestroy report it.
        closeSdkType = 3;
        closeErrorCode = ErrorCode.CAMERA_ERROR.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (sendCloseCommand) {
            sendBusinessClose(this, mSpecifyParms, closeSdkType, closeErrorCode);
        }
    }

    /**
     * 上报交易关闭：订单的埋点事件，加上带关闭类型和错误码的sdk_close事件
     */
    static void sendBusinessClose(Context context, SpecifyParms specifyParms, int closeSdkType, String closeErrorCode) {
        // Without parameters there is no order id or account, so nothing is reported.
        if (specifyParms == null) {
            return;
        }
        String orderId = specifyParms.getZqOrderId();
        TrackEventList trackEventList = TrackEventList.getInstance(orderId);
        String now = "" + System.currentTimeMillis();
        TrackEventBean sdkClose = trackEventList.getTrackEventBean();
        sdkClose.setEvent_name(Constant.SDK_CLOSE);
        sdkClose.setEvent_start_time(now);
        sdkClose.setEvent_end_time(now);
        // The close type is sent as text, e.g. "3" for a camera error.
        sdkClose.setEvent_status("" + closeSdkType);
        sdkClose.setEvent_error_code(closeErrorCode);
        // The application context is used because this activity is already being destroyed when
        // this runs. The task receives a copy of the event list.
        new BusinessCloseAsyncTask(context.getApplicationContext(), CommonEngine.getRunEnv(),
                specifyParms.getAppKey(), specifyParms.getSecretKey(), specifyParms.getToken(),
                orderId, trackEventList.getServiceCode(), trackEventList.getTrackEventBeanList()).execute();
        // Removed after the copy is taken, so a later getInstance for the same order starts with
        // an empty list.
        TrackEventList.remove(orderId);
    }

    /**
     * 后台保存图片(调试模式下，两个采集页面只在调试时建立保存目录)
     */
    protected void ansycSaveBitmap(final Bitmap bitmap, final String path) {
        if (bitmap == null || !getDebug()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                File dir = file.getParentFile();
                // If the parent directory is missing and cannot be created, the image is dropped.
                if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
                    return;
                }
                try (OutputStream out = new FileOutputStream(file)) {
                    if (!bitmap.isRecycled()) {
                        // A path ending in ".png" is saved as PNG and anything else as JPEG, both
                        // at quality 100.
                        bitmap.compress(path.endsWith(".png") ? Bitmap.CompressFormat.PNG
                                : Bitmap.CompressFormat.JPEG, 100, out);
                    }
                } catch (IOException | IllegalStateException e) {
                    // A write or compress failure removes the partial file.
                    file.delete();
                }
            }
        }, "ansycSaveBitmap").start();
    }
}
