/*
 * Shows ID-card shooting tips in a dialog that closes from its confirm button. On construction it
 * also fills in an error-tips tracking event for the given order.
 */
package com.belleria.faceu.sdk.common.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;

/**
 * 身份证拍摄失败后的拍摄指引
 */
public class OCRGuideDialog extends Dialog {

    public OCRGuideDialog(Activity activity, String orderId) {
        super(activity, R.style.custom_dialog);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_guide_ocr);
        ((ImageView) findViewById(R.id.iv_guide_image)).setImageResource(R.drawable.ic_person_example);
        ((TextView) findViewById(R.id.tv_msg)).setText("1. 请使用本人的二代身份证原件\n"
                + "2. 将身份证平放，四边对齐扫描框\n"
                + "3. 保持光线充足，避免反光和阴影\n"
                + "4. 手机保持稳定，对焦清晰后再拍摄");
        // The button only dismisses the dialog. setCancelable is not called, so the Dialog default
        // of being cancelable still applies.
        findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // One timestamp serves as both start and end, so the event has zero duration; both are
        // stored as decimal millisecond strings.
        long now = System.currentTimeMillis();
        // The fields are set on the bean taken from the order's TrackEventList when the dialog is
        // constructed, whether or not it is ever shown.
        TrackEventBean errorTipsClick = TrackEventList.getInstance(orderId).getTrackEventBean();
        errorTipsClick.setEvent_name(Constant.ERROR_TIPS_CLICK);
        errorTipsClick.setEvent_start_time("" + now);
        errorTipsClick.setEvent_end_time("" + now);
        errorTipsClick.setEvent_status("1");
    }
}
