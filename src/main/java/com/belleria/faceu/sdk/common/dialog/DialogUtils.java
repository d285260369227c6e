/*
 * Keeps at most one loading dialog through a static field. show closes any previous dialog before
 * it creates a new, non-cancelable one, and dismiss closes the dialog and forgets it. Like any
 * Dialog work, both calls belong on the UI thread.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.R;

/**
 * 加载中弹窗(同一时间只有一个)
 */
public class DialogUtils {
    /**
     * Holds the Dialog and, through it, its Context; dismiss clears it so a finished Activity is
     * not kept.
     */
    private static Dialog sLoadingDialog;

    /**
     * 显示加载中弹窗，已有的先关闭
     */
    public static void show(Context context, String msg) {
        dismiss();
        // A finishing Activity cannot host a new window, so the method returns without showing;
        // the old dialog is already closed at this point.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        Dialog dialog = new Dialog(context, R.style.custom_dialog);
        dialog.setContentView(R.layout.dialog_loading_view);
        ((TextView) dialog.findViewById(R.id.tv_msg)).setText(msg);
        dialog.setCancelable(false);
        dialog.show();
        sLoadingDialog = dialog;
    }

    /**
     * 关闭加载中弹窗
     */
    public static void dismiss() {
        if (sLoadingDialog != null) {
            try {
                if (sLoadingDialog.isShowing()) {
                    sLoadingDialog.dismiss();
                }
            } catch (IllegalArgumentException e) {
                // 所属页面已销毁
            }
            // Cleared even when dismiss threw, so the next show starts fresh.
            sLoadingDialog = null;
        }
    }
}
