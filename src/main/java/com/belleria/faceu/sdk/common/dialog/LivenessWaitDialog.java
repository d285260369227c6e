/*
 * A non-cancelable wait dialog used while liveness photos are uploaded. It appears after a delay
 * through a Handler, and only if its owner Activity is still running. dismissLoading cancels any
 * pending show, then closes the dialog if it is visible.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;

/**
 * 上传活体照片、等待认证结果的弹窗
 */
public class LivenessWaitDialog extends Dialog {
    private final Handler mHandler = new Handler();
    private final Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            Activity activity = getOwnerActivity();
            // Skips the show when the owner is gone or finishing, because a window cannot be added
            // then.
            if (activity != null && !activity.isFinishing()) {
                show();
            }
        }
    };

    public LivenessWaitDialog(Activity activity) {
        super(activity, R.style.custom_dialog);
        // Stored so the delayed runnable can check the Activity's state.
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_face_wait);
        setCancelable(false);
        ((ImageView) findViewById(R.id.iv_tip)).setImageResource(R.drawable.ic_face_wait);
        ((TextView) findViewById(R.id.tv_tip)).setText("正在认证，请稍候...");
    }

    /**
     * 延迟显示，所属页面已关闭时不显示
     */
    public void showDelay(long delayMillis) {
        // If dismissLoading is called before the delay ends, the dialog never appears at all.
        mHandler.postDelayed(mShowRunnable, delayMillis);
    }

    /**
     * 取消未到时的显示并关闭
     */
    public void dismissLoading() {
        // Order matters: cancel the pending show first, then close the dialog if it is already
        // visible.
        mHandler.removeCallbacks(mShowRunnable);
        if (isShowing()) {
            dismiss();
        }
    }
}
