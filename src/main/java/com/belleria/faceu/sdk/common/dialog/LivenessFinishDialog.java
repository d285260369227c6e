/*
 * A non-cancelable prompt telling the user that one verification step is done. The constructor
 * picks the image and text from isOcr. showDelay schedules the show on a Handler, and
 * dismissLoading cancels any pending show before closing. The scheduled show checks the owner
 * Activity before it appears.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;

/**
 * 认证流程中一步完成、即将进入下一步的提示弹窗
 */
public class LivenessFinishDialog extends Dialog {
    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so the delayed show
     * runs on that thread, normally the UI thread.
     */
    private final Handler mHandler = new Handler();
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getOwnerActivity();
            // The delay can outlive the Activity, and showing on a missing or finishing owner
            // would fail, so the show is skipped then.
            if (activity != null && !activity.isFinishing()) {
                show();
            }
        }
    };

    /**
     * @param isOcr true：身份证采集完成，即将活体检测；false：活体检测完成，即将身份证采集
     */
    public LivenessFinishDialog(Activity activity, boolean isOcr) {
        super(activity, R.style.custom_dialog);
        // The owner is what the delayed runnable checks before it shows the dialog.
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_face_finish);
        setCancelable(false);
        ImageView ivTip = (ImageView) findViewById(R.id.iv_tip);
        TextView tvTip = (TextView) findViewById(R.id.tv_tip);
        if (isOcr) {
            ivTip.setImageResource(R.drawable.ic_card_finish);
            tvTip.setText("身份证采集完成\n即将进行人脸识别");
        } else {
            ivTip.setImageResource(R.drawable.ic_face_finish);
            tvTip.setText("人脸识别完成\n即将拍摄身份证");
        }
    }

    /**
     * 延迟显示，所属页面已关闭时不显示
     */
    public void showDelay(long delayMillis) {
        // Calling this twice posts the same Runnable twice; removeCallbacks in dismissLoading
        // removes both posts.
        mHandler.postDelayed(mShowRunnable, delayMillis);
    }

    /**
     * 取消未到时的显示并关闭
     */
    public void dismissLoading() {
        // Removing the pending post first stops the dialog from popping up after it was meant to
        // close.
        mHandler.removeCallbacks(mShowRunnable);
        if (isShowing()) {
            dismiss();
        }
    }
}
