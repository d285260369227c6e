/*
 * Result page of identity-card OCR: onCreate reads SpecifyParms, the recognized IDCardText and the
 * liveness start time from the Intent and fills eight fields, hiding those not in displayInfo and
 * enabling only those in modifyInfo. Confirming builds NewIDCardInFo, logs a track event per
 * changed field and starts ModifyIDCardOcrAsyncTask; afterPostModify then notifies the engine and
 * either closes the flow, opens ZQFaceLivenessActivity or uploads liveness images through
 * FaceidLivenessService. Every exit sets closeSdkType, closeErrorCode and the cancel, timeout or
 * error state before finish, and onDestroy turns them into engine callbacks and the close command.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.api.ModifyIDCardOcrAsyncTask;
import com.belleria.faceu.sdk.common.dialog.DialogUtils;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;

import java.util.Calendar;
import java.util.Set;

/**
 * 身份证识别结果页：显示 displayInfo 的字段，可修改 modifyInfo 的字段，
 * 确认后提交修改，再进入活体检测(认证流程先身份证)、上传活体照片(认证流程先活体)或结束
 */
public class ZQCardInfoActivity extends Activity implements View.OnClickListener {
    /**
     * Written into the end-date field for a card with no expiry; postModify sends it as is after
     * the dash.
     */
    private static final String LONG_TERM = "长期";
    /**
     * Index i names the event for field number i+1, so the order must match oldValues and
     * newValues in postModify.
     */
    private static final String[] FIELD_EVENTS = {Constant.RESULT_PAGE_NAME, Constant.RESULT_PAGE_GENDER,
            Constant.RESULT_PAGE_RACE, Constant.RESULT_PAGE_BIRTH, Constant.RESULT_PAGE_ADDRESS,
            Constant.RESULT_PAGE_ID_NO, Constant.RESULT_PAGE_ISSUEDBY, Constant.RESULT_PAGE_VALIDDATE};

    private SpecifyParms mSpecifyParms;
    private IDCardText mIDCardText;
    /**
     * May arrive absent or as the text null; callLivenessService replaces both with the current
     * time.
     */
    private String mStartLivenessTime;
    /**
     * Gets its end time and success status on confirm; onDestroy marks it failed if that never
     * happened.
     */
    private TrackEventBean mResultPageEvent;
    /**
     * Start time for the page event and for every per-field change event.
     */
    private long mPageStartTime;

    /** 1姓名 2性别 3民族 4出生 5住址 6号码 7签发机关 8有效期限(起、止) */
    private TextView mEtName, mEtGender, mEtNation, mEtBirth, mEtAddress, mEtCardNo, mEtPolice;
    private TextView mEtStartDate, mEtEndDate;
    private TextView mTvSure;

    /**
     * Built in postModify; afterPostModify and callLivenessService read it, so they only work
     * after a confirm.
     */
    private NewIDCardInFo mNewIDCardInFo;
    /** 用户改动过时为修改后信息的JSON，否则为空 */
    private String mModifyInfo = "";
    /**
     * Decides which engine callback onDestroy uses on failure: the modify result before the modify
     * notice, the liveness result after it.
     */
    private boolean mModifyNotified = false;
    private LivenessWaitDialog mLivenessWaitDialog;

    private boolean userCancel = false;
    private boolean userTimeOut = false;
    /**
     * Close type sent in onDestroy: 1 for back, 2 for timeout or error, 4 for a normal end; 4 is
     * set only when no earlier type was stored.
     */
    private int closeSdkType = 0;
    /**
     * Stays empty on the normal-end paths.
     */
    private String closeErrorCode = "";
    /**
     * onDestroy sends the close command only when this is true; the path that opens the liveness
     * page leaves it false so the flow continues there.
     */
    private boolean sendCloseCommand = false;
    /**
     * Non-empty only after finishWithError, and then selects the error branch in onDestroy.
     */
    private String resultDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_zq_cardinfo);
        Bundle bundle = getIntent().getExtras();
        mSpecifyParms = (SpecifyParms) bundle.getSerializable("specify_parms");
        mIDCardText = (IDCardText) bundle.getSerializable("idcardtext");
        mStartLivenessTime = bundle.getString("mStartLivenessTime");
        // An absent IDCardText is replaced by an empty one so the field getters below can be
        // called.
        if (mIDCardText == null) {
            mIDCardText = new IDCardText();
        }

        mPageStartTime = System.currentTimeMillis();
        // The page event starts now; postModify or onDestroy gives it an end time.
        mResultPageEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        mResultPageEvent.setEvent_name(Constant.RESULT_PAGE);
        mResultPageEvent.setEvent_start_time("" + mPageStartTime);

        mEtName = (TextView) findViewById(R.id.et_name);
        mEtGender = (TextView) findViewById(R.id.et_gender);
        mEtNation = (TextView) findViewById(R.id.et_nation);
        mEtBirth = (TextView) findViewById(R.id.et_birth);
        mEtAddress = (TextView) findViewById(R.id.et_address);
        mEtCardNo = (TextView) findViewById(R.id.et_cardno);
        mEtPolice = (TextView) findViewById(R.id.et_police);
        mEtStartDate = (TextView) findViewById(R.id.et_startdate);
        mEtEndDate = (TextView) findViewById(R.id.et_enddate);
        mTvSure = (TextView) findViewById(R.id.tv_sure);

        String validDate = mIDCardText.getValidDate();
        // The valid date is split at the first dash: 2010.01.01-2030.01.01 gives start 2010.01.01
        // and end 2030.01.01; without a dash the whole text goes to the start field and the end
        // stays empty.
        int split = validDate.indexOf('-');
        showField(mEtName, 1, mIDCardText.getName());
        showField(mEtGender, 2, mIDCardText.getGender());
        showField(mEtNation, 3, mIDCardText.getRace());
        showField(mEtBirth, 4, mIDCardText.getBirth());
        showField(mEtAddress, 5, mIDCardText.getAddress());
        showField(mEtCardNo, 6, mIDCardText.getIdNo());
        showField(mEtPolice, 7, mIDCardText.getIssuedBy());
        // Both date views use field number 8, so they are shown and enabled together.
        showField(mEtStartDate, 8, split < 0 ? validDate : validDate.substring(0, split));
        showField(mEtEndDate, 8, split < 0 ? "" : validDate.substring(split + 1));

        // These views open pickers instead of taking typed text; a view disabled by showField
        // delivers no clicks, so the pickers open only for modifiable fields.
        mEtGender.setOnClickListener(this);
        mEtStartDate.setOnClickListener(this);
        mEtEndDate.setOnClickListener(this);
        mTvSure.setOnClickListener(this);
        findViewById(R.id.ll_back).setOnClickListener(this);
    }

    /**
     * info is the field number 1 to 8: the view is visible only if it is in displayInfo and
     * enabled only if it is in modifyInfo.
     */
    private void showField(TextView view, int info, String text) {
        view.setText(text);
        view.setVisibility(mSpecifyParms.getDisplayInfo().contains(info) ? View.VISIBLE : View.GONE);
        view.setEnabled(mSpecifyParms.getModifyInfo().contains(info));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.et_gender) {
            showSelectSexDialog();
        } else if (id == R.id.et_startdate) {
            showDatePicker(mEtStartDate);
        } else if (id == R.id.et_enddate) {
            showSelectValidDateDialog();
        } else if (id == R.id.tv_sure) {
            // Disabled at once so a second tap cannot start another submission.
            mTvSure.setEnabled(false);
            postModify();
        } else if (id == R.id.ll_back) {
            onBackPressed();
        }
    }

    /**
     * A full-width dialog pinned to the bottom of the screen with the custom_dialog style.
     */
    private Dialog createBottomDialog(int layout) {
        Dialog dialog = new Dialog(this, R.style.custom_dialog);
        dialog.setContentView(layout);
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return dialog;
    }

    private void showSelectSexDialog() {
        final Dialog dialog = createBottomDialog(R.layout.dialog_selectsex);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Man or woman copies the tapped view's text into the gender field; cancel only
                // closes the dialog.
                if (v.getId() != R.id.tv_cancel) {
                    mEtGender.setText(((TextView) v).getText());
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.tv_man).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_woman).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        dialog.show();
    }

    private void showSelectValidDateDialog() {
        final Dialog dialog = createBottomDialog(R.layout.dialog_select_validdate);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choose-date opens the picker on the end field, long-term writes LONG_TERM, and
                // every button closes this dialog.
                if (v.getId() == R.id.tv_choosedate) {
                    showDatePicker(mEtEndDate);
                } else if (v.getId() == R.id.tv_longdate) {
                    mEtEndDate.setText(LONG_TERM);
                }
                dialog.dismiss();
            }
        };
        dialog.findViewById(R.id.tv_choosedate).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_longdate).setOnClickListener(listener);
        dialog.findViewById(R.id.tv_cancel).setOnClickListener(listener);
        dialog.show();
    }

    /**
     * 日期选择，格式 yyyy.MM.dd
     */
    private void showDatePicker(final TextView target) {
        Calendar calendar = Calendar.getInstance();
        // Starts from the field's date when it has three dot-separated parts: 2030.05.01 sets year
        // 2030, month index 4, day 1. Anything else, such as LONG_TERM or a part that is not a
        // number, starts from today.
        String[] parts = target.getText().toString().split("\\.");
        if (parts.length == 3) {
            try {
                calendar.set(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]) - 1, Integer.parseInt(parts[2]));
            } catch (NumberFormatException e) {
                calendar = Calendar.getInstance();
            }
        }
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // Picker months are 0-based, so month 4 is written as 05 and the text reads
                // 2030.05.01.
                target.setText(String.format("%04d.%02d.%02d", year, month + 1, dayOfMonth));
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    /**
     * 提交用户确认后的身份证信息
     */
    private void postModify() {
        // Both arrays follow field numbers 1 to 8, with the whole valid date as the last entry, so
        // index i pairs with FIELD_EVENTS[i].
        String[] oldValues = {mIDCardText.getName(), mIDCardText.getGender(), mIDCardText.getRace(),
                mIDCardText.getBirth(), mIDCardText.getAddress(), mIDCardText.getIdNo(),
                mIDCardText.getIssuedBy(), mIDCardText.getValidDate()};
        // An empty end date leaves out the dash, so a start of 2010.01.01 stays 2010.01.01; with
        // an end it becomes start, dash, end text.
        String endDate = mEtEndDate.getText().toString();
        String[] newValues = {mEtName.getText().toString(), mEtGender.getText().toString(),
                mEtNation.getText().toString(), mEtBirth.getText().toString(), mEtAddress.getText().toString(),
                mEtCardNo.getText().toString(), mEtPolice.getText().toString(),
                mEtStartDate.getText().toString() + (TextUtils.isEmpty(endDate) ? "" : "-" + endDate)};
        mNewIDCardInFo = new NewIDCardInFo();
        mNewIDCardInFo.setNewName(newValues[0]);
        mNewIDCardInFo.setNewGender(newValues[1]);
        mNewIDCardInFo.setNewRace(newValues[2]);
        mNewIDCardInFo.setNewBirth(newValues[3]);
        mNewIDCardInFo.setNewAddress(newValues[4]);
        mNewIDCardInFo.setNewIdNo(newValues[5]);
        mNewIDCardInFo.setNewIssuedBy(newValues[6]);
        mNewIDCardInFo.setNewValidDate(newValues[7]);

        long now = System.currentTimeMillis();
        boolean modified = false;
        Set<Integer> modifyInfo = mSpecifyParms.getModifyInfo();
        // Only modifiable fields count as changed; each changed one gets its own event running
        // from page open to now.
        for (int i = 0; i < newValues.length; i++) {
            if (modifyInfo.contains(i + 1) && !newValues[i].equals(oldValues[i])) {
                modified = true;
                TrackEventBean fieldEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
                fieldEvent.setEvent_name(FIELD_EVENTS[i]);
                fieldEvent.setEvent_start_time("" + mPageStartTime);
                fieldEvent.setEvent_end_time("" + now);
                fieldEvent.setEvent_status("1");
            }
        }
        // Marks the page as confirmed, so onDestroy leaves its status alone.
        mResultPageEvent.setEvent_end_time("" + now);
        mResultPageEvent.setEvent_status("1");

        try {
            String newInfo = mNewIDCardInFo.toJSONObject().toString();
            // mModifyInfo keeps the JSON only when something changed, while the request always
            // carries the full new values.
            mModifyInfo = modified ? newInfo : "";
            IdCardOcrRequest idCardOcrRequest = new IdCardOcrRequest();
            idCardOcrRequest.setOrderId(mSpecifyParms.getZqOrderId());
            idCardOcrRequest.setCommands("modify_info");
            idCardOcrRequest.setModifyInfo(newInfo);
            // Outside the auth flow this submission is the last step.
            idCardOcrRequest.setLastStep(!mSpecifyParms.isAuth());
            ModifyIDCardOcrAsyncTask modifyTask = new ModifyIDCardOcrAsyncTask(this, CommonEngine.getRunEnv(),
                    mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), idCardOcrRequest);
            DialogUtils.show(this, "提交中...");
            modifyTask.execute();
        } catch (Exception e) {
            e.printStackTrace();
            // Building the JSON or the task can throw; that ends the page through the error path.
            finishWithError(e.getMessage());
        }
    }

    /**
     * 修改信息已提交：通知引擎，再进入下一步
     */
    public void afterPostModify() {
        // Set before notifying, so a later failure is reported through the liveness callback
        // instead of a second modify result.
        DialogUtils.dismiss();
        mModifyNotified = true;
        try {
            // A throw from the engine callback is only printed; the flow still goes on below.
            CommonEngine.zqEngineCallback.notifyIDCardModifyResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(), ErrorCode.SUCCESS.getErrorDetail(),
                    mSpecifyParms.getZqOrderId(), mNewIDCardInFo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Three exits: outside auth the flow closes with type 4; auth with the card first opens
        // the liveness page; auth with liveness first uploads the stored liveness images.
        if (!mSpecifyParms.isAuth()) {
            if (closeSdkType == 0) {
                closeSdkType = 4;
            }
            sendCloseCommand = true;
            finish();
        } else if (mSpecifyParms.isOcr_first()) {
            // The confirmed number and name are written into the parameters handed to the liveness
            // page.
            mSpecifyParms.setId_no(mNewIDCardInFo.getNewIdNo());
            mSpecifyParms.setName(mNewIDCardInFo.getNewName());
            Intent intent = new Intent(this, ZQFaceLivenessActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("specify_parms", mSpecifyParms);
            // newIdCardInfo is passed only when the user changed something.
            if (!TextUtils.isEmpty(mModifyInfo)) {
                bundle.putString("newIdCardInfo", mModifyInfo);
            }
            intent.putExtras(bundle);
            startActivity(intent);
            // sendCloseCommand stays false here, so onDestroy neither reports an error nor closes
            // the flow.
            finish();
        } else {
            callLivenessService();
        }
    }

    /**
     * 认证流程先活体时，上传活体照片
     */
    private void callLivenessService() {
        if (TextUtils.isEmpty(mStartLivenessTime) || "null".equals(mStartLivenessTime)) {
            mStartLivenessTime = "" + System.currentTimeMillis();
        }
        LivenessRequest livenessRequest = new LivenessRequest();
        livenessRequest.setLastStep(true);
        // Real auth with compare, real auth without compare, or plain compare outside real auth;
        // every list holds liveness, liveness_detect and face_feature.
        if (mSpecifyParms.isRealAuth()) {
            if (mSpecifyParms.isNeedFaceCompare()) {
                livenessRequest.setCommands("liveness,liveness_detect,face_compare,real_auth,face_feature");
            } else {
                livenessRequest.setCommands("liveness,liveness_detect,real_auth,face_feature");
            }
        } else {
            livenessRequest.setCommands("liveness,liveness_detect,face_compare,face_feature");
        }
        // The images are looked up by order id, and the number and name sent are the confirmed
        // ones.
        livenessRequest.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
        livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
        livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());
        livenessRequest.setId_no(mNewIDCardInFo.getNewIdNo());
        livenessRequest.setName(mNewIDCardInFo.getNewName());

        mLivenessWaitDialog = new LivenessWaitDialog(this);
        mLivenessWaitDialog.showDelay(500);
        try {
            // The order id is passed in the zqTraceId position.
            FaceidLivenessService faceidLivenessService = new FaceidLivenessService(
                    CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
                    mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(),
                    mSpecifyParms.isRealAuth(), mSpecifyParms.getZqOrderId(), livenessRequest);
            faceidLivenessService.invokeLivenessAsyncTask(this);
        } catch (Exception e) {
            e.printStackTrace();
            finishWithError(e.getMessage());
        }
    }

    /**
     * Ends the page with type 4 whether or not the upload succeeded; the outcome shows only in the
     * track event.
     */
    public void afterLivenessService(boolean isSuccess, String errorCode) {
        livenessDetectTrackEvent(isSuccess, errorCode);
        if (mLivenessWaitDialog != null) {
            mLivenessWaitDialog.dismissLoading();
        }
        if (closeSdkType == 0) {
            closeSdkType = 4;
        }
        sendCloseCommand = true;
        finish();
    }

    public void notifyUserTimeout(boolean isOcr, boolean isFront, boolean isSuccess, String errorCode) {
        // The liveness event is logged only when the timeout does not come from OCR.
        if (!isOcr) {
            livenessDetectTrackEvent(isSuccess, errorCode);
        }
        userTimeOut = true;
        // Overwrites any earlier type, while the normal-end paths set theirs only when none is
        // stored.
        closeSdkType = 2;
        closeErrorCode = ErrorCode.USER_TIMEOUT.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    private void finishWithError(String detail) {
        // An empty detail falls back to the default PRO_ERROR detail, so resultDetail is always
        // non-empty and onDestroy reports the error.
        resultDetail = TextUtils.isEmpty(detail) ? ErrorCode.PRO_ERROR.getErrorDetail() : detail;
        closeSdkType = 2;
        closeErrorCode = ErrorCode.PRO_ERROR.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    private void livenessDetectTrackEvent(boolean isSuccess, String errorCode) {
        TrackEventBean livenessDetectTrackEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        livenessDetectTrackEvent.setEvent_name(Constant.LIVENESS_DETECT);
        livenessDetectTrackEvent.setEvent_start_time("" + mStartLivenessTime);
        livenessDetectTrackEvent.setEvent_end_time("" + System.currentTimeMillis());
        if (isSuccess) {
            livenessDetectTrackEvent.setEvent_status("1");
        } else {
            livenessDetectTrackEvent.setEvent_status("0");
            // Network and server errors, an expired order and any other code map to three fixed
            // messages.
            if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())
                    || errorCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())) {
                livenessDetectTrackEvent.setEvent_error_message("网络异常");
            } else if (errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                livenessDetectTrackEvent.setEvent_error_message("订单超时");
            } else {
                livenessDetectTrackEvent.setEvent_error_message("图片找不到人脸");
            }
        }
    }

    @Override
    public void onBackPressed() {
        // super is not called; the flags are set and the page is finished directly, so onDestroy
        // reports USER_CANCEL.
        userCancel = true;
        closeSdkType = 1;
        closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
        sendCloseCommand = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        // Both dialogs are dismissed first so none outlives the Activity.
        if (mLivenessWaitDialog != null) {
            mLivenessWaitDialog.dismissLoading();
        }
        DialogUtils.dismiss();
        // No end time means the page was left without a confirm, so the page event is closed as
        // failed.
        if (TextUtils.isEmpty(mResultPageEvent.getEvent_end_time())) {
            mResultPageEvent.setEvent_end_time("" + System.currentTimeMillis());
            mResultPageEvent.setEvent_status("0");
        }
        if (userCancel || userTimeOut || !TextUtils.isEmpty(resultDetail)) {
            // Cancel takes priority over timeout and timeout over error; only the error uses
            // resultDetail, the other two their fixed detail.
            ErrorCode errorCode = userCancel ? ErrorCode.USER_CANCEL
                    : userTimeOut ? ErrorCode.USER_TIMEOUT : ErrorCode.PRO_ERROR;
            String detail = errorCode == ErrorCode.PRO_ERROR ? resultDetail : errorCode.getErrorDetail();
            try {
                // Before the modify notice the failure goes out as a modify result with no card
                // info; after it, as a liveness result with an empty LivenessCompareInfo.
                if (!mModifyNotified) {
                    CommonEngine.zqEngineCallback.notifyIDCardModifyResult(errorCode.getCode(),
                            errorCode.getErrorDesp(), detail, mSpecifyParms.getZqOrderId(), null);
                } else {
                    CommonEngine.zqEngineCallback.notifyLivenessCompareResult(errorCode.getCode(),
                            errorCode.getErrorDesp(), detail, mSpecifyParms.getZqOrderId(), new LivenessCompareInfo());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onDestroy();
        // The close command is sent after super.onDestroy, with the type and code stored on the
        // exit path.
        if (sendCloseCommand) {
            ZQCameraActivity.sendBusinessClose(this, mSpecifyParms, closeSdkType, closeErrorCode);
        }
    }
}
