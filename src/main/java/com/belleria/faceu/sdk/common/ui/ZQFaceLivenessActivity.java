/*
 * Runs a camera face-liveness check. It builds a FaceScanner from the parameters passed in the
 * intent, turns the scanner's callbacks into on-screen prompts and failure counts, and stores the
 * captured images in the per-order BitmapInstance. A Handler drives the timing. TIP_REPLAY
 * re-shows the current prompt every five seconds. SUCCESS is posted three seconds after every
 * action passes; it either reports the images straight to CommonEngine.zqEngineCallback in login
 * mode, or sends them to a liveness service and routes the result through afterLivenessService and
 * scanEnd. onDestroy picks one ErrorCode from the cancel, camera, timeout and count-out flags, and
 * reports it when no liveness image was stored or the exit was a timeout or a particular cancel.
 */
package com.belleria.faceu.sdk.common.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.FaceLiveness;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.FaceInfo;
import com.belleria.faceu.sdk.common.model.LivenessParam;
import com.belleria.faceu.sdk.common.model.Pose;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.scanner.FaceScanner;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.service.LivenessService;
import com.belleria.faceu.sdk.common.tool.AppUtils;
import com.belleria.faceu.sdk.common.tool.FileUtil;
import com.belleria.faceu.sdk.common.view.FaceCircleView;
import com.belleria.faceu.sdk.common.view.NumberView;
import com.belleria.faceu.sdk.common.view.Preview;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;
import java.util.Set;

/**
 * Extends ZQCameraActivity. It reads and writes the inherited mSpecifyParms, mIsLogin,
 * closeSdkType, closeErrorCode, sendCloseCommand, resultDetail and needHangResume, and it handles
 * clicks on its own views.
 */
public class ZQFaceLivenessActivity extends ZQCameraActivity implements View.OnClickListener {
    private static final String TAG = ZQFaceLivenessActivity.class.getSimpleName();
    /**
     * Set in onCreate to the app's private files directory plus "/ZQFace". Saved face and action
     * PNGs go here, and initLog creates it only in debug packages.
     */
    private String iFaceDir;
    /**
     * Log directory under external storage. initLog creates it only when getDebug is true.
     */
    private String iLogDir = Environment.getExternalStorageDirectory() + "/ZQLog";
    private LivenessWaitDialog mLivenessWaitDialog;
    private FaceScanner mFaceScanner;
    private Preview mPreview;
    private LinearLayout tipLayout;
    private ImageView tipImageView;
    private NumberView numberView;
    private TextView logView;
    /**
     * These four flags are read by onDestroy in the order userCancel, then openCameraSuccess,
     * userTimeOut and userCountOut. The first that applies decides the error code reported.
     */
    private boolean userCancel = false;
    /**
     * Becomes true only after prepareScanner returns without throwing. While it stays false,
     * onDestroy reports CAMERA_ERROR.
     */
    private boolean openCameraSuccess = false;
    private boolean userTimeOut = false;
    private boolean userCountOut = false;

    /**
     * State of the agreement checkbox. It starts checked and is flipped on every tap of ll_check.
     */
    private boolean isCheck = true;
    private LinearLayout mLlProtocal;
    private LinearLayout mLlCheck;
    private ImageView mIv_check;
    private TextView mTvApplyCommit;
    /**
     * These defaults of true stay in effect only when no SpecifyParms arrived in the intent;
     * otherwise initData overwrites them.
     */
    private boolean mOcr_first = true;
    private boolean mAuth = true;
    private boolean mUser_guide = true;
    private boolean mLiveness_action_image_save = true;
    private boolean mIsNeedComapre = true;//活体后是否调用人脸识别接口
    private int mOut_Compare_ImageType;
    private boolean isFirstshow = true;
    /**
     * Index of today's log file. initLog restores it from shared preferences and increments it for
     * each run on the same day.
     */
    private int logNumber = 0;
    private TextView mTvErrorTip;
    /**
     * Reset to 0 on ACTION_SUCCESS. limitErrorCountStep ends the session when it reaches 10.
     */
    int continueActionErrorCount; //连续错误次数
    /**
     * Never reset in this class. limitErrorCountStep ends the session when it reaches 20.
     */
    int totalActionErrorCount; //总错误次数

    private FaceCircleView mFvLiveness;
    private TextView tvActionTip;
    private TextView mTvStartFace;
    private AnimationDrawable animationDrawable;
    Random random;
    // 帧数据方向0、1、2、3分别为逆时针旋转0度、90度、180度、270度
    private int mFrameOrientation;
    private int mActionNum = 0;
    private Set<Integer> mActions;
    private String mNewIDCardInFo = "";
    /**
     * Set when callLivenessService starts. livenessDetectTrackEvent records it as the start time
     * of the detect event.
     */
    private Long mLivenessStartTime;
    /**
     * Set by setViewByType for each action prompt and used as the event name when actionEventTrack
     * records how that action ended.
     */
    private String currentAction;//当前活体动作
    private String startActionTime;//开始检测动作的时间
    /**
     * When false, restartPreview reports success without resuming the scanner. It is false while
     * the guide dialog is open or the agreement is unchecked, so the scanner stays paused.
     */
    boolean canResume = true;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Assigned before initLog because initLog creates this directory in debug packages.
        iFaceDir = getFilesDir().toString() + "/ZQFace";
        initLog();
        super.onCreate(savedInstanceState);
        random = new Random();
    }


    @Override
    protected void initData() {
        Bundle bundle = getIntent().getExtras();
        // Uses the same "specify_parms" key that scanEnd uses when it forwards the parameters to
        // ZQOcrActivity.
        mSpecifyParms = (SpecifyParms) bundle.getSerializable("specify_parms");
        //可能为null，由上个页面传递的数据
        mNewIDCardInFo = bundle.getString("newIdCardInfo") == null ? "" : bundle.getString("newIdCardInfo");
        // Without SpecifyParms the flags keep their field defaults and mActionNum stays 0.
        if (mSpecifyParms != null) {
            mUser_guide = mSpecifyParms.isNeedUserGuide();
            mOcr_first = mSpecifyParms.isOcr_first();
            mAuth = mSpecifyParms.isAuth();
            mActionNum = mSpecifyParms.getActionNum();
            mActions = mSpecifyParms.getActions();
            mLiveness_action_image_save = mSpecifyParms.isMySaveActionImage();
            mIsNeedComapre = mSpecifyParms.isCompare();
            mOut_Compare_ImageType = mSpecifyParms.getCompareImageType();
            mIsLogin = mSpecifyParms.isLogin();
        }
    }

    @Override
    protected void showCameraWaitingView() {
        // Placeholder layout. setPreviewLayout replaces it once the scanner is prepared.
        setContentView(R.layout.ac_zq_face_permission_liveness);

    }

    @Override
    protected void showCameraScannerOverlay() {
        try {
            // The scanner configuration comes entirely from the values initData copied out of
            // SpecifyParms.
            LivenessParam livenessParam = new LivenessParam();
            livenessParam.setActionNum(mActionNum);
            livenessParam.setSaveActionImage(mLiveness_action_image_save);
            // Clears first and then adds each requested action, so only the actions in mActions
            // are queued.
            livenessParam.clearSpecifiedActions();
            for (Integer action : mActions) {
                livenessParam.addSpecifiedAction(action);
            }
            //0、1、2、3分别为逆时针旋转 0、90、180、270度
            //1-垂直竖屏角度取值为1
            mFrameOrientation = Surface.ROTATION_90;
            // The scanner reports progress through faceScannerCallBack. prepareScanner must
            // succeed before the views are built.
            mFaceScanner = new FaceScanner(this, mFrameOrientation, livenessParam);
            mFaceScanner.setFaceScannerCallBack(faceScannerCallBack);
            mFaceScanner.prepareScanner();
            // Set only after prepareScanner returns, so any throw leaves it false and onDestroy
            // reports a camera error.
            openCameraSuccess = true;
            setViewByType(mFaceScanner.getType());
            setPreviewLayout();
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception ends the activity with closeSdkType 3 and the CAMERA_ERROR code. The
            // return skips the login branch below.
            closeSdkType = 3;
            closeErrorCode = ErrorCode.CAMERA_ERROR.getCode() + "";
            sendCloseCommand = true;
            finish();
            return;
        }


        // Login mode skips the agreement step. Hiding the panel is the condition detSuccess waits
        // for before it starts scanning, and the TIP_REPLAY after one second refreshes the prompt.
        if (mIsLogin) {
            mLlProtocal.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);
        }
    }

    @Override
    protected boolean restartPreview() {
        // Swallows any exception and returns false. When canResume is false it returns true
        // without touching the scanner, so a deliberately paused scan stays paused.
        boolean result = false;
        try {
            if (canResume) {
                SurfaceHolder surfaceHolder = mPreview.getSurfaceHolder();
                result = mFaceScanner.resumeScanning(surfaceHolder);
            } else {
                result = true;
            }
        } catch (Exception e) {
        }
        return result;
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The start button hides the agreement panel, which lets the next detSuccess call start
        // the scanner. It also queues a prompt refresh and records the click time as a tracking
        // event for this order.
        if (id == R.id.tv_start_face) {
            mLlProtocal.setVisibility(View.INVISIBLE);
            handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);

            // The order-scoped TrackEventList hands out a bean, which is then filled in place.
            TrackEventBean livenessStartClick = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
            livenessStartClick.setEvent_name(Constant.LIVENESS_START_CLICK);
            livenessStartClick.setEvent_start_time(System.currentTimeMillis() + "");
        } else if (id == R.id.ll_check) {
            // Checking the box restores the blue start button, makes it clickable and resumes
            // scanning. Unchecking greys it out, blocks clicks and pauses the scanner.
            isCheck = !isCheck;
            if (isCheck) {
                canResume = true;
                mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkblue));
                mTvStartFace.setBackgroundColor(getResources().getColor(R.color.color_blue));
                mTvStartFace.setClickable(true);

                // The null checks cover taps that arrive before showCameraScannerOverlay has built
                // the scanner.
                if (mFaceScanner != null) {
                    mFaceScanner.resumeScanning(mPreview.getSurfaceHolder());
                }
            } else {
                canResume = false;
                mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_uncheckgray));
                mTvStartFace.setBackgroundColor(getResources().getColor(R.color.color_999));
                mTvStartFace.setClickable(false);
                if (mFaceScanner != null) {
                    mFaceScanner.pauseScanning(true);
                }
            }
        } else if (id == R.id.tv_apply_commit) {
            // Both agreement links open ZQH5Activity with the order id. Only the licence_type
            // extra differs: "license" here and "privacy" below.
            Intent intent = new Intent(this, ZQH5Activity.class);
            intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            intent.putExtra("licence_type", "license");
            startActivity(intent);
        } else if (id == R.id.tv_privacy) {
            Intent intent = new Intent(this, ZQH5Activity.class);
            intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
            intent.putExtra("licence_type", "privacy");
            startActivity(intent);

        } else if (id == R.id.ll_back) {
            // Behaves like onBackPressed. Clearing every queued message stops a pending TIP_REPLAY
            // or SUCCESS from running after finish, and the exit is recorded as closeSdkType 1
            // with USER_CANCEL.
            userCancel = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            closeSdkType = 1;
            closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
            sendCloseCommand = true;
            finish();

        }
    }

    private void setPreviewLayout() {
        // Replaces the placeholder layout and caches every view that setViewByType, the scanner
        // callback and the click handler later use.
        setContentView(R.layout.ac_zq_face_liveness);
        mPreview = findViewById(R.id.face_ar_preview);
        mLlProtocal = findViewById(R.id.ll_protocal);
        mLlCheck = findViewById(R.id.ll_check);
        mIv_check = findViewById(R.id.iv_check);
        mTvApplyCommit = findViewById(R.id.tv_apply_commit);

        logView = findViewById(R.id.face_ar_log);
        tipLayout = findViewById(R.id.face_ar_tip_layout);
        tipImageView = findViewById(R.id.face_ar_tip_image);
        numberView = findViewById(R.id.face_ar_step_view);
        mTvErrorTip = findViewById(R.id.tv_error_tip);
        mFvLiveness = findViewById(R.id.fv_liveness);
        tvActionTip = findViewById(R.id.tv_action_tip);
        mTvStartFace = findViewById(R.id.tv_start_face);

        // The preview is set to FIT_FILL mode.
        mPreview.setFitType(Preview.FIT_FILL);

        findViewById(R.id.ll_back).setOnClickListener(this);
        findViewById(R.id.tv_privacy).setOnClickListener(this);

        mLlCheck.setOnClickListener(this);
        mTvApplyCommit.setOnClickListener(this);
        mTvStartFace.setOnClickListener(this);
        // The frame-rate overlay filled by showLog is shown only in debug packages.
        if (getDebug()) {
            logView.setVisibility(View.VISIBLE);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    protected void onResume() {
        super.onResume();
        // 无需挂起，并且已经可以开启后，才能弹出用户引导弹窗
        if (!needHangResume && !mOcr_first && mUser_guide && isFirstshow) {
            // Clearing isFirstshow limits the guide dialog to one showing per activity instance.
            // It applies only when liveness runs before OCR and a guide is wanted.
            isFirstshow = false;
            mLlProtocal.setVisibility(View.GONE);
            // Shows the dialog 400 ms later. The isFinishing check stops it from appearing over an
            // activity that is already closing.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isFinishing()) {
                        return;
                    }
                    // mAuth picks between the authentication and the plain liveness variants of
                    // the guide.
                    int type = mAuth ? GuideDialog.TYPE_AUTH_LIVENESS : GuideDialog.TYPE_LIVENESS;
                    GuideDialog guideDialog = new GuideDialog(ZQFaceLivenessActivity.this, type, mSpecifyParms.getZqOrderId());
                    guideDialog.setOnCancelLisenter(new GuideDialog.OnCancleLisenter() {
                        @Override
                        public void cancel() {
                        }

                        @Override
                        public void sure() {
                            // Confirming the guide schedules a prompt refresh, marks the box
                            // checked, allows resumes again and resumes scanning. cancel() does
                            // nothing, so the scan stays paused.
                            handler.sendEmptyMessageDelayed(TIP_REPLAY, 1000);
                            canResume = true;
                            mIv_check.setImageDrawable(getResources().getDrawable(R.drawable.ic_checkgreen));
                            if (mFaceScanner != null) {
                                mFaceScanner.resumeScanning(mPreview.getSurfaceHolder());
                            }

                        }
                    });
                    guideDialog.show();
                    // Pauses scanning while the guide is open. Clearing canResume also keeps
                    // restartPreview from resuming it.
                    canResume = false;
                    if (mFaceScanner != null) {
                        mFaceScanner.pauseScanning(true);
                    }
                }
            }, 400);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded because the activity can pause before the scanner exists.
        if (mFaceScanner != null) {
            mFaceScanner.pauseScanning(true);
        }
    }


    @Override
    protected void onDestroy() {
        // Dismisses the wait dialog before tearing down the scanner.
        if (mLivenessWaitDialog != null) {
            mLivenessWaitDialog.dismissLoading();
        }

        try {
            if (mFaceScanner != null) {
                // Ends the scan and drops the reference, so the handler's null checks skip a
                // destroyed scanner.
                mFaceScanner.endScanning();
                mFaceScanner = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            int errorCode;
            String resultMessage;
            // Only the first matching flag counts. The PRO_ERROR fallback keeps any resultDetail
            // set earlier, such as an exception message from callLivenessService.
            if (userCancel) {
                errorCode = ErrorCode.USER_CANCEL.getCode();
                resultMessage = ErrorCode.USER_CANCEL.getErrorDesp();
                resultDetail = ErrorCode.USER_CANCEL.getErrorDetail();
            } else if (!openCameraSuccess) {
                errorCode = ErrorCode.CAMERA_ERROR.getCode();
                resultMessage = ErrorCode.CAMERA_ERROR.getErrorDesp();
                resultDetail = ErrorCode.CAMERA_ERROR.getErrorDetail();
            } else if (userTimeOut) {
                errorCode = ErrorCode.USER_TIMEOUT.getCode();
                resultMessage = ErrorCode.USER_TIMEOUT.getErrorDesp();
                resultDetail = ErrorCode.USER_TIMEOUT.getErrorDetail();
            } else if (userCountOut) {
                errorCode = ErrorCode.USER_COUNTOUT.getCode();
                resultMessage = ErrorCode.USER_COUNTOUT.getErrorDesp();
                resultDetail = ErrorCode.USER_COUNTOUT.getErrorDetail();
            } else {
                errorCode = ErrorCode.PRO_ERROR.getCode();
                resultMessage = ErrorCode.PRO_ERROR.getErrorDesp();
                if (TextUtils.isEmpty(resultDetail))
                    resultDetail = ErrorCode.PRO_ERROR.getErrorDetail();
            }

            // In both of these modes liveness is the final step, so a close command is requested.
            // A closeSdkType still at 0 becomes 4; any value set by an earlier exit path is kept.
            if (!mAuth) {
                if (closeSdkType == 0) {
                    closeSdkType = 4;
                }
                sendCloseCommand = true;
            } else if (mOcr_first) {
                if (closeSdkType == 0) {
                    closeSdkType = 4;
                }
                sendCloseCommand = true;
            }

            // Reports the failure only when no liveness image was stored, the user timed out, or
            // the user cancelled in auth mode with OCR still to follow. A failing callback is
            // logged, not rethrown.
            if (BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap() == null || userTimeOut
                    || (userCancel && mAuth && !mOcr_first)) {
                try {

                    LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
                    CommonEngine.zqEngineCallback.notifyLivenessCompareResult(errorCode, resultMessage, resultDetail, mSpecifyParms.getZqOrderId(), livenessCompareInfo);
                } catch (Exception ie) {
                    ZQLog.w(TAG, ie.getMessage(), ie);
                }
            }

        } catch (Exception e) {
            ZQLog.w("com.belleria", e.getMessage());
        }
        // After the base teardown, buffered log lines are flushed and logging switches back to the
        // "default" file.
        super.onDestroy();
        ZQLog.flushLogCache();
        ZQLog.setLogFile("default", true);
    }

    @Override
    public void notifyUserTimeout(boolean isOcr, boolean isFront, boolean isSuccess, String errorCode) {
        // Records the detect event as failed with the given code, then ends the activity with
        // closeSdkType 2 and USER_TIMEOUT after clearing any queued messages.
        livenessDetectTrackEvent(false, errorCode);
        userTimeOut = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        closeSdkType = 2;
        closeErrorCode = "" + ErrorCode.USER_TIMEOUT.getCode();
        sendCloseCommand = true;
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same exit path as the back button in onClick: closeSdkType 1 and USER_CANCEL, with
        // queued messages cleared.
        userCancel = true;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        closeSdkType = 1;
        closeErrorCode = "" + ErrorCode.USER_CANCEL.getCode();
        sendCloseCommand = true;
        finish();
    }


    @Override
    protected boolean getDebug() {
        // A debug build is detected purely by the package-name prefix. The result decides whether
        // the log overlay is shown and whether files are written.
        return AppUtils.getPackageName(this).startsWith("com.belleria.faceu.debug");
    }

    private void showLog(FaceInfo faceInfo) {
        // Reuses one shared builder. Each rate is 1000 divided by a duration in milliseconds; for
        // example, a cameraTime of 40 gives "25.00 (40ms)".
        stringBuilder.setLength(0);
        stringBuilder.append(faceInfo.errorString);
        stringBuilder.append("\n");
        stringBuilder.append("相机FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.cameraTime));
        stringBuilder.append(" (" + (int) (faceInfo.cameraTime) + "ms)");
        stringBuilder.append("\n");
        stringBuilder.append("调用FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.frameTime));
        stringBuilder.append(" (" + (int) (faceInfo.frameTime) + "ms)");
        stringBuilder.append("\n");
        stringBuilder.append("算法FPS：");
        stringBuilder.append(String.format("%.2f", 1000f / faceInfo.useTime));
        stringBuilder.append(" (" + (int) (faceInfo.useTime) + "ms)");
        logView.setText(stringBuilder.toString());
    }


    /**
     * Buffer reused by showLog so each frame does not allocate a new one.
     */
    StringBuilder stringBuilder = new StringBuilder();

    FaceScanner.FaceScannerCallBack faceScannerCallBack = new FaceScanner.FaceScannerCallBack() {

        @Override
        public void detSuccess(boolean bDetSuccess, FaceInfo faceInfo) {
            // Frame statistics are drawn only in debug packages.
            if (getDebug()) {
                showLog(faceInfo);
            }

            // isStart limits this block to one run. It waits until the agreement panel is no
            // longer visible, then starts the scanner and cancels the pending prompt refresh.
            if (!isStart) {
                if (mLlProtocal.getVisibility() != View.VISIBLE) {
                    isStart = true;
                    tipLayout.setVisibility(View.VISIBLE);
                    // The step counter is shown only when more than one action was requested.
                    if (mSpecifyParms != null && mSpecifyParms.getActionNum() > 1) {
                        numberView.setVisibility(View.VISIBLE);
                    } else {
                        numberView.setVisibility(View.GONE);
                    }
                    mFaceScanner.start();
                    handler.removeMessages(TIP_REPLAY);
                }
            }

        }

        @Override
        public void typeChanged(int type, ArrayList<Pose> actionList) {
            ZQLog.i(TAG, "typeChanged: type=" + type);
            // Any type change hides the agreement panel for good and updates the prompt through
            // setViewByType.
            mLlProtocal.setVisibility(View.GONE);
            setViewByType(type);
            if (actionList != null) {
                // The step index is the first action not yet passed; for example, [passed, passed,
                // pending] gives 2. ACTION_ALL_SUCCESS shows the full length, and RESTART and
                // ACTION_ERROR leave the index unchanged.
                numberView.setLength(actionList.size());
                if (type == FaceScanner.ACTION_ALL_SUCCESS) {
                    numberView.setIndex(actionList.size());
                } else if (type != FaceScanner.RESTART && type != FaceScanner.ACTION_ERROR) {
                    // If every action has passed but the type is not ACTION_ALL_SUCCESS, the loop
                    // finds nothing and the index stays 0.
                    int index = 0;
                    for (int i = 0; i < actionList.size(); i++) {
                        if (!actionList.get(i).isSuccess()) {
                            index = i;
                            break;
                        }
                    }
                    numberView.setIndex(index);
                }
            }

        }

        @Override
        public void postImage(Bitmap bitmap) {
            ZQLog.i(TAG, "postImage");

            // The file name is built from a second-precision timestamp plus "-positive.png" inside
            // iFaceDir.
            DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
            String date = dataFormat.format(System.currentTimeMillis());
            String name = iFaceDir + "/" + date + "-positive.png";
            ansycSaveBitmap(bitmap, name);

            // Stored per order, so callLivenessService and onDestroy can read it later. onDestroy
            // treats a missing image as a failed session.
            BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setLivenessBitmap(bitmap);
        }

        @Override
        public void postActionImage(Bitmap[] bitmaps) {
            // A null array is ignored and leaves any previously stored action images in place.
            if (bitmaps != null) {
                DateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
                String date = dataFormat.format(System.currentTimeMillis());
                for (int i = 0; i < bitmaps.length; i++) {
                    // Files share one timestamp and are told apart by their index, for example
                    // "-action0.png" and "-action1.png".
                    String name = iFaceDir + "/" + date + "-action" + i + ".png";
                    ansycSaveBitmap(bitmaps[i], name);
                }
                BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setActionsBitmap(bitmaps);
            }
        }
    };

    /**
     * Set once by detSuccess and not cleared anywhere in this class.
     */
    boolean isStart = false;
    /**
     * The two message codes only need to differ from each other and from any other message codes
     * sent to this handler.
     */
    private final int TIP_REPLAY = 96;
    private final int SUCCESS = 95;

    /**
     * Created during construction, so it runs on the looper of the thread that built the activity.
     * All UI updates from its messages happen there.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case TIP_REPLAY:
                    // Re-applies the scanner's current prompt. setViewByType reschedules
                    // TIP_REPLAY each time, so this repeats every five seconds until the messages
                    // are cleared.
                    if (mFaceScanner != null) {
                        setViewByType(mFaceScanner.getType());
                    }
                    break;
                case SUCCESS:
                    // Stops scanning and clears every queued message, which ends the TIP_REPLAY
                    // loop before the result is handled.
                    if (mFaceScanner != null) {
                        mFaceScanner.endScanning();
                    }

                    if (handler != null){
                        handler.removeCallbacksAndMessages(null);
                    }
                    // Login mode skips the network call and reports SUCCESS directly, with the
                    // stored face and action images, then finishes.
                    if (mIsLogin){
                        LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
                        livenessCompareInfo.setFaceImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
                        livenessCompareInfo.setActionImages(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
                        CommonEngine.zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(), ErrorCode.SUCCESS.getErrorDesp(), ErrorCode.SUCCESS.getErrorDetail(), mSpecifyParms.getZqOrderId(), livenessCompareInfo);
                        finish();
                    }else {
                        callLivenessService();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    private void livenessDetectTrackEvent(boolean isSuccess, String errorCode) {
        // When isSuccess is false, errorCode must be non-null because equals is called on it.
        TrackEventBean livenessDetectTrackEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        livenessDetectTrackEvent.setEvent_name(Constant.LIVENESS_DETECT);
        livenessDetectTrackEvent.setEvent_start_time(mLivenessStartTime + "");
        livenessDetectTrackEvent.setEvent_end_time(System.currentTimeMillis() + "");
        if (isSuccess) {
            livenessDetectTrackEvent.setEvent_status("1");
        } else {
            livenessDetectTrackEvent.setEvent_status("0");
            // NET_ERROR and SERVER_EXCEPTION map to a network message and EXPIRED_ORDER_ID to an
            // order-timeout message. Any other code is recorded as no face found in the image.
            if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode()) || errorCode.equals(ApiErrorCode.SERVER_EXCEPTION.getCode())) {
                livenessDetectTrackEvent.setEvent_error_message("网络异常");
            } else if (errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                livenessDetectTrackEvent.setEvent_error_message("订单超时");
            } else {
                livenessDetectTrackEvent.setEvent_error_message("图片找不到人脸");
            }
        }
    }

    public void afterLivenessService(boolean success, String code) {
        // Completion path for a liveness request. It records the detect event, dismisses the wait
        // dialog if it is still showing on a live activity, and lets scanEnd decide the next
        // screen.
        livenessDetectTrackEvent(success, code);
        if (mLivenessWaitDialog != null && mLivenessWaitDialog.isShowing()) {
            Activity activityLivenessWaitDialog = mLivenessWaitDialog.getOwnerActivity();
            if (activityLivenessWaitDialog != null && !activityLivenessWaitDialog.isFinishing()) {
                mLivenessWaitDialog.dismissLoading();
            }
        }
        scanEnd(success);
    }


    private void callLivenessService() {
        // Start time for the detect event that livenessDetectTrackEvent records.
        mLivenessStartTime = System.currentTimeMillis();
        String commands = "";
        boolean isLastStep;
        LivenessRequest livenessRequest = new LivenessRequest();
        // Auth mode chooses commands by real-name auth, face compare and whether new ID card info
        // was passed. For example, real auth with face compare and non-empty info gives the full
        // list ending in "modify_info".
        if (mAuth) {
            //是否是最后一个接口
            if (mOcr_first) {
                // With OCR done first, liveness is the last step. Otherwise OCR still follows.
                isLastStep = true;
            } else {
                isLastStep = false;
            }

            if (mSpecifyParms.isRealAuth()) { //实名接口
                if (mSpecifyParms.isNeedFaceCompare()) {//是否需要人脸比对
                    if (!TextUtils.isEmpty(mNewIDCardInFo)) {//是否修改信息
                        commands = "liveness,liveness_detect,face_compare,real_auth,face_feature,modify_info";
                    } else {
                        commands = "liveness,liveness_detect,face_compare,real_auth,face_feature";
                    }
                } else {
                    if (!TextUtils.isEmpty(mNewIDCardInFo)) {//是否修改信息
                        commands = "liveness,liveness_detect,real_auth,face_feature,modify_info";
                    } else {
                        commands = "liveness,liveness_detect,real_auth,face_feature";
                    }
                }
            } else {
                if (!TextUtils.isEmpty(mNewIDCardInFo)) {//是否修改信息
                    commands = "liveness,liveness_detect,face_compare,face_feature,modify_info";
                } else {
                    commands = "liveness,liveness_detect,face_compare,face_feature";
                }
            }

        } else {
            isLastStep = true;
            // Outside auth mode, comparing uses an externally supplied face image and its type.
            if (mIsNeedComapre) {

                commands = "liveness,liveness_detect,face_compare,face_feature";
                livenessRequest.setFaceImageType(mOut_Compare_ImageType);
                livenessRequest.setFaceImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getOutFaceBitmap());
            } else {

                commands = "liveness,liveness_detect,face_feature";
            }
        }

        // When OCR still follows, this branch makes no request. It shows the finish dialog and,
        // three seconds later, calls scanEnd(true), which opens ZQOcrActivity.
        if (!isLastStep) {
            final LivenessFinishDialog livenessFinishDialog = new LivenessFinishDialog(this, false);
            if (livenessFinishDialog != null) {
                // The dialog is shown only when it has an owner activity that is not finishing.
                Activity activityLivenessFinishDialog = livenessFinishDialog.getOwnerActivity();
                if (activityLivenessFinishDialog != null && !activityLivenessFinishDialog.isFinishing()) {
                    livenessFinishDialog.showDelay(500);
                }
            }
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (livenessFinishDialog != null && livenessFinishDialog.isShowing()) {
                        Activity activityLivenessFinishDialog = livenessFinishDialog.getOwnerActivity();
                        if (activityLivenessFinishDialog != null && !activityLivenessFinishDialog.isFinishing()) {
                            livenessFinishDialog.dismissLoading();
                        }
                    }
                    scanEnd(true);
                }
            }, 3000);
        } else {

            // In the last-step path a wait dialog covers the async request until
            // afterLivenessService dismisses it.
            mLivenessWaitDialog = new LivenessWaitDialog(this);
            if (mLivenessWaitDialog != null) {
                Activity activityLivenessWaitDialog = mLivenessWaitDialog.getOwnerActivity();
                if (activityLivenessWaitDialog != null && !activityLivenessWaitDialog.isFinishing()) {
                    mLivenessWaitDialog.showDelay(500);
                }
            }

            livenessRequest.setLastStep(isLastStep);
            livenessRequest.setCommands(commands);
            // The images come from the per-order BitmapInstance filled by postImage and
            // postActionImage.
            livenessRequest.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
            livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
            livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());

            if (mAuth) {
                // ID number and name are attached only when OCR text display is on and OCR ran
                // first.
                if (mSpecifyParms.isOcr_text_display() && mSpecifyParms.isOcr_first()) {
                    livenessRequest.setId_no(mSpecifyParms.getId_no());
                    livenessRequest.setName(mSpecifyParms.getName());
                }
                // An empty string is sent when no new ID card info was passed, because initData
                // turns null into "".
                livenessRequest.setModifyInfo(mNewIDCardInFo);
                // If building or starting the service throws, the message is kept in resultDetail
                // for onDestroy's PRO_ERROR report and the activity finishes.
                try {
                    FaceidLivenessService faceidLivenessService = new FaceidLivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), mSpecifyParms.isRealAuth(), mSpecifyParms.getZqOrderId(), livenessRequest);
                    faceidLivenessService.invokeLivenessAsyncTask(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDetail = e.getMessage();
                    finish();
                }
            } else {
                try {
                    LivenessService livenessService = new LivenessService(CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(), mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(), mSpecifyParms.getToken(), mSpecifyParms.getZqOrderId(), livenessRequest);
                    livenessService.invokeLivenessAsyncTask(this);
                } catch (Exception e) {
                    e.printStackTrace();
                    resultDetail = e.getMessage();
                    finish();
                }
            }
        }
    }


    private void setViewByType(int type) {

        // Each action type records its name and start time, then shows its text and icon.
        // ACTION_SUCCESS resets the consecutive error count, ACTION_ALL_SUCCESS schedules SUCCESS,
        // and the three error types record a failed event before checking the limits.
        switch (type) {
            case FaceLiveness.ZQFaceARDetectorBlink:
                currentAction = Constant.LIVENESS_ACTION_BLINK;
                startActionTime = System.currentTimeMillis() + "";
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("眨眼睛");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_eye));

                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceLiveness.ZQFaceARDetectorFaceToLeft:
                currentAction = Constant.LIVENESS_ACTION_LEFT;
                startActionTime = System.currentTimeMillis() + "";
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("左转45度");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_turnleft));

                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceLiveness.ZQFaceARDetectorFaceToRight:
                currentAction = Constant.LIVENESS_ACTION_RIGHT;
                startActionTime = System.currentTimeMillis() + "";
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("右转45度");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_turnright));

                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceLiveness.ZQFaceARDetectorSmile:
                currentAction = Constant.LIVENESS_ACTION_SMILE;
                startActionTime = System.currentTimeMillis() + "";
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("露齿微笑");
                tipImageView.setVisibility(View.VISIBLE);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_smile));

                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceLiveness.ZQFaceARDetectorSwingHead:
                currentAction = Constant.LIVENESS_ACTION_LEFT_RIGHT;
                startActionTime = System.currentTimeMillis() + "";
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.VISIBLE);
                tvActionTip.setText("左右摇头各45度");
                tipImageView.setVisibility(View.VISIBLE);
                // The swing-head prompt loads an animation resource. The cast requires that
                // drawable to be an AnimationDrawable, and it is started right away.
                tipImageView.setImageResource(R.drawable.iv_face_action_gif);
                animationDrawable = (AnimationDrawable) tipImageView.getDrawable();
                animationDrawable.start();

                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                break;
            case FaceScanner.ACTION_SUCCESS:
                continueActionErrorCount = 0;
                actionEventTrack(currentAction, true, "");
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, false);
                break;
            case FaceScanner.ACTION_ALL_SUCCESS:
                actionEventTrack(currentAction, true, "");
                mTvErrorTip.setVisibility(View.GONE);
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, false);
                tipImageView.setImageDrawable(getResources().getDrawable(R.drawable.ic_face_positive));
                // The three-second delay leaves the success state on screen before SUCCESS ends
                // scanning.
                handler.sendEmptyMessageDelayed(SUCCESS, 3000);
                break;
            case FaceScanner.ACTION_TIME_OUT:
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "动作超时");
                }
                // When the limit is hit the activity is already finishing, so the early return
                // skips the UI updates and the TIP_REPLAY reschedule at the end.
                if (limitErrorCountStep()) return;
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("动作超时，即将重新开始");
                Drawable timeoutTipIcon = getResources().getDrawable(R.drawable.ic_errortip);
                // setCompoundDrawables needs explicit bounds, so the icon is sized to its minimum
                // dimensions. The same is done for the other two error cases.
                timeoutTipIcon.setBounds(0, 0, timeoutTipIcon.getMinimumWidth(), timeoutTipIcon.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(timeoutTipIcon, null, null, null);
                break;
            case FaceScanner.RESTART:
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "人脸框未检测到人脸");
                }
                if (limitErrorCountStep()) return;
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("请保持人脸在人脸框内");
                Drawable restartTipIcon = getResources().getDrawable(R.drawable.ic_errortip);
                restartTipIcon.setBounds(0, 0, restartTipIcon.getMinimumWidth(), restartTipIcon.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(restartTipIcon, null, null, null);
                break;
            case FaceScanner.ACTION_ERROR:
                if (!TextUtils.isEmpty(currentAction)) {
                    actionEventTrack(currentAction, false, "动作错误");
                }
                if (limitErrorCountStep()) return;
                tvActionTip.setVisibility(View.INVISIBLE);
                mFvLiveness.initBitmap(R.drawable.ic_action_suceess, true);
                mTvErrorTip.setVisibility(View.VISIBLE);
                mTvErrorTip.setText("动作错误，即将重新开始");
                Drawable errorTipIcon = getResources().getDrawable(R.drawable.ic_errortip);
                errorTipIcon.setBounds(0, 0, errorTipIcon.getMinimumWidth(), errorTipIcon.getMinimumHeight());
                mTvErrorTip.setCompoundDrawables(errorTipIcon, null, null, null);
                break;
            default:
                break;
        }
        // Removing before sending keeps at most one TIP_REPLAY queued. Every type that does not
        // return early reschedules it for five seconds later.
        handler.removeMessages(TIP_REPLAY);
        handler.sendEmptyMessageDelayed(TIP_REPLAY, 5 * 1000);
    }

    private void actionEventTrack(String currentAction, boolean isSuccess, String errorMessage) {
        // The event name is the action passed in. The start time comes from the last action prompt
        // shown, and the end time is now.
        TrackEventBean actionTrackEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
        actionTrackEvent.setEvent_name(currentAction);
        actionTrackEvent.setEvent_start_time(startActionTime + "");
        actionTrackEvent.setEvent_end_time(System.currentTimeMillis() + "");
        if (isSuccess) {
            actionTrackEvent.setEvent_status("1");
        } else {
            actionTrackEvent.setEvent_status("0");
            actionTrackEvent.setEvent_error_message("" + errorMessage);
        }
    }

    private boolean limitErrorCountStep() {
        //连续错误达10次或总错误达20次则结束
        continueActionErrorCount += 1;
        totalActionErrorCount += 1;
        if (continueActionErrorCount >= 10) {
            userCountOut = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            // Either limit ends the activity with closeSdkType 2 and USER_COUNTOUT after clearing
            // queued messages.
            closeSdkType = 2;
            closeErrorCode = ErrorCode.USER_COUNTOUT.getCode() + "";
            sendCloseCommand = true;
            finish();
            return true;
        } else if (totalActionErrorCount >= 20) {
            userCountOut = true;
            if (handler != null) {
                handler.removeCallbacksAndMessages(null);
            }
            closeSdkType = 2;
            closeErrorCode = ErrorCode.USER_COUNTOUT.getCode() + "";
            sendCloseCommand = true;
            finish();
            return true;
        }
        return false;
    }


    private void scanEnd(boolean success) {
        // Any failure simply finishes. onDestroy then decides what to report.
        if (!success) {
            finish();
            return;
        }

        if (mAuth) {
            if (mOcr_first) {
                finish();
            } else {
                // In auth mode with OCR still to run, the same SpecifyParms are forwarded to
                // ZQOcrActivity before this activity closes.
                Intent intent = new Intent(this, ZQOcrActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("specify_parms", mSpecifyParms);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
            }
        } else {
            finish();
        }
    }

    /**
     * 初始化打印日志操作
     */
    private void initLog() {
        // The day key is the year times 1000 plus the day of the year, so day 45 of a year gives
        // that year times 1000 plus 45.
        Calendar calendar = Calendar.getInstance();
        int day = calendar.get(Calendar.YEAR) * 1000;
        day += calendar.get(Calendar.DAY_OF_YEAR);
        int before_day = 0;
        SharedPreferences settings = getApplicationContext().getSharedPreferences("setting", MODE_PRIVATE);
        before_day = settings.getInt("log_day_face", 0);
        // On the same day the stored number is incremented; the default -1 becomes 0. On a new day
        // logNumber keeps its field value of 0.
        if (day == before_day) {
            logNumber = settings.getInt("log_number_face", -1);
            logNumber++;
        }

        SharedPreferences.Editor editor = settings.edit();
        editor.putInt("log_number_face", logNumber);
        editor.putInt("log_day_face", day);
        // commit writes synchronously, so the new number is saved before the log file is chosen.
        editor.commit();

        // Only debug packages set the log path, create both directories and open a "face-" file
        // named with the day's log number.
        if (getDebug()) {
            ZQLog.setLogPath(Environment.getExternalStorageDirectory().getPath());
            FileUtil.makeDir(iLogDir);
            FileUtil.makeDir(iFaceDir);
            ZQLog.setLogFile("face-" + logNumber, true);
        }

    }
}
