/*
 * Shows a guide and consent dialog before capture, and records whether the user agrees. The flow
 * type picks the image, title and message. The two link views open ZQH5Activity for the order's
 * license or privacy text, and the dialog stays up. The sure and cancel views add a license-click
 * event to the order's TrackEventList, dismiss the dialog, then call the listener's sure or
 * cancel.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.ui.ZQH5Activity;

/**
 * 开始采集前的用户引导及授权弹窗
 */
public class GuideDialog extends Dialog implements View.OnClickListener {
    /** 只做身份证识别 */
    public static final int TYPE_OCR = 1;
    /** 只做活体检测 */
    public static final int TYPE_LIVENESS = 2;
    /** 认证流程，先身份证识别 */
    public static final int TYPE_AUTH_OCR = 3;
    /** 认证流程，先活体检测 */
    public static final int TYPE_AUTH_LIVENESS = 4;

    private final Activity mActivity;
    private final String mOrderId;
    /**
     * Taken when the dialog is built, not when it is shown. It becomes the start time of the
     * license-click event, so building the dialog long before show() lengthens that event.
     */
    private final long mShowTime;
    private OnCancleLisenter mOnCancleLisenter;

    public GuideDialog(Activity activity, int type, String orderId) {
        super(activity, R.style.custom_dialog);
        mActivity = activity;
        mOrderId = orderId;
        mShowTime = System.currentTimeMillis();
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_guide);
        // The back key does nothing and an outside touch does not cancel it either. The only ways
        // out are the sure and cancel views, so every normal close goes through the click handler.
        setCancelable(false);

        ImageView ivGuide = (ImageView) findViewById(R.id.iv_guide_image);
        TextView tvTitle = (TextView) findViewById(R.id.tv_title);
        TextView tvMsg = (TextView) findViewById(R.id.tv_msg);
        switch (type) {
            case TYPE_OCR:
                ivGuide.setImageResource(R.drawable.ic_dialog_ocr);
                tvTitle.setText("身份证识别");
                tvMsg.setText("请准备好您本人的二代身份证，依提示拍摄身份证人像面和国徽面。");
                break;
            case TYPE_LIVENESS:
                ivGuide.setImageResource(R.drawable.ic_dialog_face);
                tvTitle.setText("人脸识别");
                tvMsg.setText("请正对手机，保持光线充足，按提示完成指定动作。");
                break;
            case TYPE_AUTH_OCR:
                ivGuide.setImageResource(R.drawable.ic_dialog_auth);
                tvTitle.setText("实名认证");
                tvMsg.setText("认证分两步：先拍摄您本人的二代身份证，再进行人脸识别。");
                break;
            case TYPE_AUTH_LIVENESS:
            // Any type other than the first three, e.g. 0 or 5, gets the liveness-first image and
            // text.
            default:
                ivGuide.setImageResource(R.drawable.ic_dialog_liveness_ocr);
                tvTitle.setText("实名认证");
                tvMsg.setText("认证分两步：先进行人脸识别，再拍摄您本人的二代身份证。");
                break;
        }
        findViewById(R.id.tv_apply_commit).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
    }

    public void setOnCancelLisenter(OnCancleLisenter onCancleLisenter) {
        mOnCancleLisenter = onCancleLisenter;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_apply_commit || id == R.id.tv_privacy) {
            Intent intent = new Intent(mActivity, ZQH5Activity.class);
            intent.putExtra("zqOrderId", mOrderId);
            // One activity serves both documents. The extra tells it which one to load: "privacy"
            // for tv_privacy, "license" for tv_apply_commit.
            intent.putExtra("licence_type", id == R.id.tv_privacy ? "privacy" : "license");
            mActivity.startActivity(intent);
        } else if (id == R.id.tv_sure || id == R.id.tv_cancel) {
            boolean agree = id == R.id.tv_sure;
            // getTrackEventBean appends a new empty event to this order's list and returns it. The
            // fields set below therefore travel with the order's sdk_close report sent later.
            TrackEventBean licenseClick = TrackEventList.getInstance(mOrderId).getTrackEventBean();
            licenseClick.setEvent_name(Constant.LICENSE_CLICK);
            licenseClick.setEvent_start_time("" + mShowTime);
            licenseClick.setEvent_end_time("" + System.currentTimeMillis());
            // "1" means the user agreed (tv_sure) and "0" means the user refused (tv_cancel).
            licenseClick.setEvent_status(agree ? "1" : "0");
            // The dialog is dismissed before the listener runs, so a listener that finishes the
            // activity or starts the next screen does so with the dialog already gone. With no
            // listener set, the click only records the event and closes the dialog.
            dismiss();
            if (mOnCancleLisenter != null) {
                if (agree) {
                    mOnCancleLisenter.sure();
                } else {
                    mOnCancleLisenter.cancel();
                }
            }
        }
    }

    /**
     * 用户同意(sure)或拒绝(cancel)授权
     */
    public interface OnCancleLisenter {
        void cancel();

        void sure();
    }
}
