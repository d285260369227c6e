/*
 * Runs the identity-card capture screen: a CardScanner watches the camera preview and reports
 * through scanCallBack, and each captured side is sent to a detection or OCR service whose results
 * come back in afterIdCardServiceFront or afterIdCardServiceBack. Which sides are scanned, whether
 * OCR text is requested and whether liveness follows all derive from idCardOperation and the flags
 * in mSpecifyParms read by initData. A successful front in two-sided mode plays a fly-in and
 * card-flip animation that re-enables recognition for the back. scanEnd then routes to the
 * card-info screen, the liveness screen or finish(). onDestroy reports any side that never
 * produced a result through the engine callback and decides whether the SDK close command is sent.
 */
package com.belleria.faceu.sdk.common.ui;

import android.animation.Animator;
import android.animation.AnimatorInflater;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.R;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.dialog.GuideDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessFinishDialog;
import com.belleria.faceu.sdk.common.dialog.LivenessWaitDialog;
import com.belleria.faceu.sdk.common.dialog.OCRGuideDialog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.model.DetectionInfo;
import com.belleria.faceu.sdk.common.model.IDCardText;
import com.belleria.faceu.sdk.common.model.OcrParam;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.scanner.CardScanner;
import com.belleria.faceu.sdk.common.service.FaceidIDCardService;
import com.belleria.faceu.sdk.common.service.FaceidLivenessService;
import com.belleria.faceu.sdk.common.service.IDCardService;
import com.belleria.faceu.sdk.common.tool.AppUtils;
import com.belleria.faceu.sdk.common.tool.FileUtil;
import com.belleria.faceu.sdk.common.view.OverlayView;
import com.belleria.faceu.sdk.common.view.Preview;

import java.util.Calendar;
import java.util.Random;

public class ZQOcrActivity extends ZQCameraActivity implements
		View.OnClickListener {
	/**
	 * Log tag used for the warnings that onDestroy swallows.
	 */
	private static final String TAG = ZQOcrActivity.class.getSimpleName();
	/**
	 * Thresholds handed to CardScanner; built from the launch extras when has_ocr_param is set,
	 * otherwise taken from OcrParam.getOcrParam().
	 */
	private OcrParam ocrParam = null;
	/**
	 * Latest successful detection; its frontBitmap, frontFaceBitmap and backBitmap feed the
	 * service request, the animations and the debug image dump.
	 */
	private DetectionInfo mDetectionInfo;

	private CardScanner mCardScanner;
	/**
	 * Set only once prepareScanner returns; onDestroy reports CAMERA_ERROR while it is still false
	 * and no earlier cause applies.
	 */
	private boolean openCameraSuccess = false;
	/**
	 * Set by the back button and onBackPressed so onDestroy reports USER_CANCEL ahead of every
	 * other cause.
	 */
	private boolean userCancel = false;

	private OverlayView mOverlay;
	private TextView     mCardNowScoreView;
	private TextView     mCardSuccessView;
	/**
	 * Screen rectangle the card must fill, computed in showCameraScannerOverlay and refined by
	 * CardScanner.getGuideFrame; most overlay views are laid out to match it.
	 */
	private Rect         mGuideFrame;
	/**
	 * Starts at 0 and is forced to Surface.ROTATION_90 once the scanner exists and again on the
	 * first frame.
	 */
	private int mFrameOrientation;
	private ImageView mIdCardView;
	private ImageView mIdCardBackView;
	private ImageView mIdCardFaceView;
	private Preview mPreview;
	private ImageView mIvCheck;
	private ImageView mIvFrontAnimation;
	private ImageView mIvBackAnimation;
	/**
	 * Which sides are scanned: FRONT for operations 1 and 3, BACK for 16 and 48, BOTH for every
	 * other value, as mapped in initData.
	 */
	private int mOcr_Check_side = CardScanner.CARD_SIDE_BOTH;
	private LinearLayout mLl_pic;
	private LinearLayout mLl_protocal;
	private LinearLayout mLl_tip;
	private LinearLayout mLl_scan_line;
	private LinearLayout mLl_card_content;
	private LinearLayout mLl_wait;
	private LinearLayout mLl_front_finish_tip;
	private LinearLayout mLl_retry_tip;
	private LinearLayout mLl_retry_botton;
	private LinearLayout mLl_back_finish_tip;
	private LinearLayout mLl_check;
	private ImageView mIvWait;
	private ImageView mIv_animator_front;
	private ImageView mIv_animator_back;
	private LinearLayout mLl_back;
	/**
	 * Retry counters; the continuous ones reset to 0 on the next success of that side, the total
	 * ones only grow.
	 */
	int totalFrontFailCount;
	int totalBackFailCount;
	int continuousFrontFailCount;
	int continuousBackFailCount;
	private TextView mTvScanErrorTip;
	private boolean mHasOcrParms;

	/**
	 * Set when the service accepts a side; the detection callback ignores further frames of a side
	 * already accepted so the same side is never uploaded twice.
	 */
	boolean hasFront = false;
	boolean hasBack = false;
	private ScaleAnimation mScaleAnimation;
	/**
	 * When false, restartPreview reports success without resuming, so scanning stays paused while
	 * the agreement box is unticked or the guide dialog is open.
	 */
	boolean canResume = true;
	/**
	 * Mirrors the agreement checkbox; each tap on ll_check flips it.
	 */
	boolean isCheck = true;
	/**
	 * Set by notifyUserTimeout so onDestroy reports USER_TIMEOUT.
	 */
	private boolean userTimeOut = false;
	/**
	 * Set by notifyUserRetryTimesOut so onDestroy reports OCR_TIMESOUT.
	 */
	private boolean ocrTimesOut = false;
	/**
	 * When true the card is scanned before liveness, so scanEnd moves on to the card-info or
	 * liveness screen instead of just finishing.
	 */
	private boolean mOcr_first = true;
	private boolean mAuth = true;
	private boolean mUser_guide = true;
	private boolean mOcr_text_display = true;

	private IDCardFrontInfo mIdCardFrontInfo;
	private IDCardBackInfo  mIdCardBackInfo;

	private AnimatorSet mRightOutSet;
	private AnimatorSet mLeftInSet;

	private RelativeLayout mRl_animator;

	/**
	 * Bit set choosing the scan steps: 0x2 asks for front OCR and 0x20 for back OCR, and the
	 * values 1, 3, 16, 17, 19, 48 and 51 are tested directly below.
	 */
	private int idCardOperation;
	private TextView mTvLight;
	private ImageView mIvLight;

	/**
	 * Time the liveness request began; it is also forwarded as a string extra to the next activity
	 * by startActiivty.
	 */
	private Long mStartLivenessTime;
	/**
	 * Start of the current detection attempt; reset after every service result so the next side or
	 * retry is timed from then.
	 */
	private Long mDetectStarttime;
	private Long mFrontTime;
	private Long mBackTime;
    private Long mFrontOcrStartTime;
	private Long mBackOcrStartTime;
	private Long mEndFrontTime;
	private Long mEndBackTime;
	/**
	 * Tracking events for the detection of each side; a fresh bean is fetched for every new
	 * attempt and closed with status "1" when a frame is captured.
	 */
	private TrackEventBean mCardFrontDetect;
	private TrackEventBean mCardBackDetect;

	/**
	 * Ensures the guide dialog is scheduled only on the first onResume.
	 */
	private boolean isFirstshow = true;
	private LivenessWaitDialog mLivenessWaitDialog;



	/**
	 * Selects the per-day log file before the base class's creation work runs, so logging during
	 * setup lands in it.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		initLog();

		super.onCreate(savedInstanceState);
	}

	/**
	 * Reads the launch bundle: SpecifyParms drives the flags and operation, and the scanner
	 * thresholds either come from individual extras or from the defaults.
	 */
	@Override
	protected void initData() {
		Bundle bundle = getIntent().getExtras();
		mSpecifyParms = (SpecifyParms) bundle
				.getSerializable("specify_parms");
		if(mSpecifyParms!=null){
			mOcr_first = mSpecifyParms.isOcr_first();
			mAuth = mSpecifyParms.isAuth();
			mUser_guide = mSpecifyParms.isNeedUserGuide();
			mOcr_text_display = mSpecifyParms.isOcr_text_display();
			// Operation type 1 takes its operation from getNewIdCardOperation, any other type from
			// getIdCardOperation; onDestroy also branches on this type.
			if(mSpecifyParms.getIdCardOperationType()==1){
				idCardOperation=mSpecifyParms.getNewIdCardOperation();
			}else{
				idCardOperation=mSpecifyParms.getIdCardOperation();
			}
			if (idCardOperation == 1 || idCardOperation == 3) {
				mOcr_Check_side = CardScanner.CARD_SIDE_FRONT;
			}else if(idCardOperation == 16 || idCardOperation == 48){
				mOcr_Check_side = CardScanner.CARD_SIDE_BACK;
			}else{
				mOcr_Check_side = CardScanner.CARD_SIDE_BOTH;
			}
			mDetectStarttime = System.currentTimeMillis();
			// Back-only operations open a back-detect tracking event; every other operation starts
			// with the front, so the front event is opened instead.
			if(idCardOperation == 48 || idCardOperation == 16){
				mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
				mCardBackDetect.setEvent_name(Constant.ID_CARD_BACK_DETECT);
				mCardBackDetect.setEvent_start_time(""+mDetectStarttime);
			}else{
				mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
				mCardFrontDetect.setEvent_name(Constant.ID_CARD_FRONT_DETECT);
				mCardFrontDetect.setEvent_start_time(""+mDetectStarttime);
			}

		}


       // Only when this flag is set are the threshold extras read; missing keys would come back as
       // 0 from Bundle getters.
       mHasOcrParms = bundle.getBoolean("has_ocr_param");
       if(mHasOcrParms){
		   ocrParam = new OcrParam(bundle.getInt("min_bright"),bundle.getInt("max_bright"),
				   bundle.getFloat("face_scale_1"),bundle.getInt("face_num_1"),bundle.getInt("face_size_1"),bundle.getFloat("face_scale_2"),bundle.getInt("face_num_2"),bundle.getInt("face_size_2"),
				   0.7,bundle.getFloat("detect_thresh_front"),bundle.getFloat("detect_thresh_back"),bundle.getFloat("clear_thresh_front"),bundle.getFloat("clear_thresh_back"),bundle.getFloat("scale_size"));
	   }else{
		   ocrParam = OcrParam.getOcrParam();
	   }

	}



	/**
	 * Receives scanner events: edge updates redraw the overlay, and a successful capture hands the
	 * image to the service and blocks recognition until the result arrives.
	 */
	CardScanner.ScanCallBack scanCallBack = new CardScanner.ScanCallBack() {
		@Override
		public void onEdgeUpdate(DetectionInfo dInfo) {
			// The overlay is redrawn with every update, detected or not, so the guide corners
			// follow the card.
			if (dInfo.detected()) {
				ZQLog.e("card", "边缘检测成功");
			}
			mOverlay.setDetectionInfo(dInfo);
		}

		@Override
		public void onCardDetected(DetectionInfo dInfo) {
			ZQLog.e("card", "onCardDetected");
		}

		// type 0 is the front side and type 1 the back side; any other value is only logged.
		@Override
		public void onCardDetSuccess(int type, Bitmap cardImg,
				Bitmap fullFaceImg, DetectionInfo dInfo) {
			mDetectionInfo = dInfo;
			switch (type) {
				case 0:
					if (!hasFront) {
						// Stores the card and face images under the order id so later steps of the
						// same order can read them.
						BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFrontBitmap(cardImg);
						BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setFaceBitmap(fullFaceImg);
						mEndFrontTime = System.currentTimeMillis();
						// Front detection duration in ms, e.g. a start at 1000 and a capture at
						// 3500 gives 2500; it prefixes the debug file name.
						mFrontTime = mEndFrontTime - mDetectStarttime;
						mOverlay.setScanInstructions(" ");
						mLl_wait.setVisibility(View.VISIBLE);
						// Hide the scan line, grey the checkbox, make it unclickable and stop
						// recognition so no second frame is captured while the upload is pending.
						setScanStatus(false);
						mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_gray));
						mLl_check.setClickable(false);
						mCardScanner.setRecognize(false);

						showDebugInfo();
						// bit 0x2 of the operation asks for front OCR, not only detection
						boolean isDetect = (idCardOperation & 2) != 2;
						// Front upload is the final step only for front-only operations (1 or 3)
						// when no authentication follows; e.g. operation 3 with mAuth false gives
						// isLastStep true.
						boolean isLastStep = false;
						if(idCardOperation == 1 || idCardOperation == 3){
							if(!mAuth){
								isLastStep = true;
							}else{
								isLastStep = false;
							}
						}
						callIdCardService(true, isDetect,isLastStep);

						// Closes the event opened in initData or after a failed attempt; if none
						// exists, one is created with the detection start time so the event is
						// still recorded.
						if (mCardFrontDetect != null) {
							mCardFrontDetect.setEvent_end_time(""+System.currentTimeMillis());
							mCardFrontDetect.setEvent_status("1");

						}else{
							mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
							mCardFrontDetect.setEvent_name(Constant.ID_CARD_FRONT_DETECT);
							mCardFrontDetect.setEvent_start_time(""+mDetectStarttime);
							mCardFrontDetect.setEvent_end_time(""+System.currentTimeMillis());
							mCardFrontDetect.setEvent_status("1");
						}


					}


					break;
				case 1:
					if (!hasBack) {
						BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).setBackBitmap(cardImg);
						mEndBackTime = System.currentTimeMillis();
						mBackTime = mEndBackTime - mDetectStarttime;
						mCardScanner.setRecognize(false);
						mIvCheck.setImageDrawable(getResources().getDrawable(R.drawable.ic_check_gray));
						mLl_check.setClickable(false);
						setScanStatus(false);
						showDebugInfo();
						mOverlay.setScanInstructions(" ");
						mLl_wait.setVisibility(View.VISIBLE);
						// bit 0x20 of the operation asks for back OCR, not only detection
						boolean isDetect = (idCardOperation & 0x20) != 32;
						boolean isLastStep =false ;
						// The back upload is the final step whenever no authentication follows,
						// regardless of the operation.
						if(!mAuth){
							isLastStep =true ;
						}
						callIdCardService(false, isDetect,isLastStep);
						if (mCardBackDetect != null) {
							mCardBackDetect.setEvent_end_time(""+System.currentTimeMillis());
							mCardBackDetect.setEvent_status("1");
						}else{
							mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
							mCardBackDetect.setEvent_name(Constant.ID_CARD_BACK_DETECT);
							mCardBackDetect.setEvent_start_time(""+mDetectStarttime);
							mCardBackDetect.setEvent_end_time(""+System.currentTimeMillis());
							mCardBackDetect.setEvent_status("1");
						}
					}
					break;
				default:
					ZQLog.e("card", "onCardDetSuccess，未知的类型：" + type);
					break;
			}
		}
		@Override
		public void detSuccessScore( String scoreMsg) {
			mCardNowScoreView.setText("当前：" + scoreMsg);
		}

		// Forces the activity orientation to ROTATION_90, logs a mismatch, then resets the overlay
		// with an empty DetectionInfo.
		@Override
		public void onFirstFrame(int orientation) {
			mFrameOrientation = Surface.ROTATION_90;
			if (orientation != mFrameOrientation) {
				ZQLog.w("com.belleria", "the orientation of the scanner doesn't match the orientation of the activity");
			}
			onEdgeUpdate( new DetectionInfo());
		}
	};

	/**
	 * Builds the guide and scan rectangles from the screen width, creates the CardScanner and the
	 * preview layout, and on any exception records a camera error and closes the SDK.
	 */
	@Override
	protected void showCameraScannerOverlay() {
		try {
			mGuideFrame = new Rect();
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			// With width 1080: heightFrame = (1080 - 80) * 0.63 = 630, guide frame left 40, top
			// 330, right 1040, bottom 960. The fresh Rect is all zeros, so the += lines act as
			// assignments.
			int margin = 40;
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			int title_height = 330;
			int title_height2 = 310;//////可以通过设置高度确定扫描框大小
			float heightFrame = (width-2 * margin)*0.63f;
			mGuideFrame.top += title_height;
			mGuideFrame.left += margin;
			mGuideFrame.right += width - margin;
			mGuideFrame.bottom += title_height +heightFrame;

			// Scan region is slightly larger than the guide: with width 1080 it spans left 10, top
			// 310, right 1070, bottom 330 + 630 + 20 = 980.
			Rect scanFrame = new Rect();

			scanFrame.top += title_height2;
			scanFrame.left += 10;
			scanFrame.right += width - 10;

			scanFrame.bottom += title_height + heightFrame+20;
			mCardScanner = new CardScanner(this, mFrameOrientation,
					mOcr_Check_side,ocrParam,scanFrame);
			// The layout must exist before the callback fires, because the callback writes to
			// mOverlay and the other views it binds.
			setPreviewLayout();

			mFrameOrientation = Surface.ROTATION_90;
			mCardScanner.setScanCallBack(scanCallBack);
			mCardScanner.prepareScanner();
			openCameraSuccess = true;
		} catch (Exception e) {
			e.printStackTrace();
			closeSdkType = 3;
			closeErrorCode = ErrorCode.CAMERA_ERROR.getCode() + "";
			sendCloseCommand = true;
			finish();
		}
	}

	/**
	 * Only when authentication follows and the card was scanned after liveness does this send the
	 * liveness images for checking; otherwise it just records the start time.
	 */
	private void callLivenessService() {
		mStartLivenessTime = System.currentTimeMillis();
		boolean needCallLivenessService = false;
		if(mAuth &&!mOcr_first){
			// With the back done, liveness always runs; for the two-sided operations 19 and 51
			// with no back yet, a back-detect event is opened and liveness waits for the back
			// result.
			if(hasBack){
				needCallLivenessService = true;
			}else if (idCardOperation == 51||idCardOperation == 19){
				mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
				mCardBackDetect.setEvent_name(Constant.ID_CARD_BACK_DETECT);
				mCardBackDetect.setEvent_start_time(""+mDetectStarttime);
			}else{
				needCallLivenessService = true;
			}
		}

		if (needCallLivenessService) {
			LivenessRequest livenessRequest = new LivenessRequest();
			livenessRequest.setLastStep(true);

			// Command list: real-auth orders add real_auth and include face_compare only if
			// requested; other orders always compare faces.
			if (mSpecifyParms.isRealAuth()) {
				if (mSpecifyParms.isNeedFaceCompare()) {
					livenessRequest
							.setCommands("liveness,liveness_detect,face_compare,real_auth,face_feature");
				} else {
					livenessRequest
							.setCommands("liveness,liveness_detect,real_auth,face_feature");
				}
			} else {
				livenessRequest
						.setCommands("liveness,liveness_detect,face_compare,face_feature");
			}
			// The liveness and action images were stored earlier under the same order id and are
			// sent with the card holder's number and name from the front result.
			livenessRequest
					.setLivenessImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getLivenessBitmap());
			livenessRequest.setActionImage(BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getActionsBitmap());
			livenessRequest.setOrderId(mSpecifyParms.getZqOrderId());
			// When card text is not shown the liveness check runs here behind a wait dialog; when
			// it is shown, scanEnd moves to the card-info screen instead.
			if (!mSpecifyParms.isOcr_text_display()) {
                mLivenessWaitDialog = new LivenessWaitDialog(this);
				if(mLivenessWaitDialog != null){
					Activity activity = mLivenessWaitDialog.getOwnerActivity();
					if(!(activity == null || activity.isFinishing())){
						mLivenessWaitDialog.showDelay(500);
					}
				}

				try {
					livenessRequest.setId_no(mIdCardFrontInfo.getIdNo());
					livenessRequest.setName(mIdCardFrontInfo.getName());
					FaceidLivenessService faceidLivenessService = new FaceidLivenessService(
							CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
							mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(),mSpecifyParms.getToken(),
							mSpecifyParms.isRealAuth(),mSpecifyParms.getZqOrderId(), livenessRequest);
					faceidLivenessService.invokeLivenessAsyncTask(this);
				} catch (Exception e) {
					e.printStackTrace();
					resultDetail = e.getMessage();
					finish();
				}
			} else {
				scanEnd();
			}

		}
	}


	/**
	 * Handles the front service result: on success stores the info and moves on to the back or to
	 * the end, on failure counts the attempt and shows a retry tip.
	 */
	public void afterIdCardServiceFront(IDCardFrontInfo cardInfo,
			boolean isSuccess, String errorCode, String errorMessage) {
		this.mLl_wait.setVisibility(View.INVISIBLE);
		// Restart the timer so the next attempt, or the back side, is measured from this result.
		mDetectStarttime = System.currentTimeMillis();
		boolean isFrontDetect = (idCardOperation & 2) != 2;

		if (isSuccess) {
			hasFront = true;
			continuousFrontFailCount = 0;
			this.mIdCardFrontInfo = cardInfo;
			// Two-sided scans play the fly-in animation, whose end flips the card and re-enables
			// back recognition; one-sided scans stop here.
			if (mOcr_Check_side == CardScanner.CARD_SIDE_BOTH) {
				this.mIvFrontAnimation.setImageBitmap(mDetectionInfo.frontBitmap);
				startFrontAnimationSet();
			} else {
				mOverlay.setScanInstructions("扫描完毕");
				// The flow ends here when no authentication follows or OCR comes first; otherwise
				// callLivenessService below continues it.
				if (!mAuth || mOcr_first) {
					scanEnd();
				}
			}

				// OCR events are logged only when OCR text was requested, not for detection-only
				// uploads.
				if(!isFrontDetect){
					ocrEventTrack(true, true, "");
				}
				saveCardImage(true);
				callLivenessService();
		} else {
			this.mIvFrontAnimation.setImageBitmap(mDetectionInfo.frontBitmap);
			totalFrontFailCount++;
			continuousFrontFailCount++;
			this.mLl_retry_tip.setVisibility(View.VISIBLE);
			// Network and server errors ask the user to check the network; every other code is
			// shown as a blurry photo.
			if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())
					|| errorCode.equals(ApiErrorCode.SERVER_EXCEPTION
							.getCode())) {
				mTvScanErrorTip.setText("网络异常，请检查网络后重新拍摄");
			} else {
				mTvScanErrorTip.setText("照片模糊，请点击重新拍摄");
			}
			if(!isFrontDetect){
				ocrEventTrack(true, false, errorCode);
			}
			// A new detection event is opened for the retry that the user starts from the retry
			// tip.
			mCardFrontDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
			mCardFrontDetect.setEvent_name(Constant.ID_CARD_FRONT_DETECT);
			mCardFrontDetect.setEvent_start_time(""+mDetectStarttime);
			mOverlay.setScanInstructions(" ");
			mOverlay.initBitmap(R.drawable.ic_tip_front, false, true);
			if(BitmapInstance
					.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap()!=null
					&& !BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap().isRecycled()){
				BitmapInstance
				.getInstance(mSpecifyParms.getZqOrderId()).getFrontBitmap().isRecycled();
			}
			if(BitmapInstance
					.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap()!=null
					&&!BitmapInstance
					.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap().isRecycled()){
				BitmapInstance
				.getInstance(mSpecifyParms.getZqOrderId()).getFaceBitmap().isRecycled();
			}
		}
	}

	/**
	 * Records the liveness outcome, closes the wait dialog if its owner is still alive, and ends
	 * the flow through scanEnd whatever the result.
	 */
	public void afterLivenessService(boolean isSuccess, String errorCode) {
		livenessDetectTrackEvent(isSuccess, errorCode);
		if(mLivenessWaitDialog != null && mLivenessWaitDialog.isShowing()){
			Activity activity = mLivenessWaitDialog.getOwnerActivity();
			if(!(activity == null || activity.isFinishing())){
				mLivenessWaitDialog.dismissLoading();
			}
		}
		scanEnd();
	}
	/**
	 * Logs a liveness-detect event from mStartLivenessTime to now; failures map network or server
	 * codes, the expired-order code, and any other code to a no-face message.
	 */
	private void livenessDetectTrackEvent(boolean isSuccess, String errorCode) {
		TrackEventBean livenessDetectTrackEvent = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		livenessDetectTrackEvent.setEvent_name(Constant.LIVENESS_DETECT);
		livenessDetectTrackEvent.setEvent_start_time(""+mStartLivenessTime);
		livenessDetectTrackEvent.setEvent_end_time(""+System.currentTimeMillis());
		if(isSuccess){
			livenessDetectTrackEvent.setEvent_status("1");
		}else {
			livenessDetectTrackEvent.setEvent_status("0");
			if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())
					|| errorCode.equals(ApiErrorCode.SERVER_EXCEPTION
					.getCode())) {
				livenessDetectTrackEvent.setEvent_error_message("网络异常");
			}else if(errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID
					.getCode())){
				livenessDetectTrackEvent.setEvent_error_message("订单超时");
			}else {
				livenessDetectTrackEvent.setEvent_error_message("图片找不到人脸");
			}
		}
	}

	/**
	 * Back-side counterpart of afterIdCardServiceFront; on success the two-sided animation ends in
	 * scanEnd, a one-sided scan calls scanEnd at once.
	 */
	public void afterIdCardServiceBack(IDCardBackInfo cardInfo,
			boolean isSuccess, String errorCode, String errorMessage) {
		mLl_wait.setVisibility(View.INVISIBLE);
		// Uses the same 0x20 test as the capture callback, so only OCR uploads are tracked as OCR
		// events.
		boolean isBackDetect = (idCardOperation & 0x20) != 32;
		if (isSuccess) {
			hasBack = true;
			continuousBackFailCount = 0;
			mIdCardBackInfo = cardInfo;
			mOverlay.setScanInstructions("扫描完毕");
			if (mOcr_Check_side == CardScanner.CARD_SIDE_BOTH) {
				mIvBackAnimation.setImageBitmap(mDetectionInfo.backBitmap);
				startBackAnimationSet();
			} else {
				scanEnd();
			}
			if(!isBackDetect){
				ocrEventTrack(false, true, "");
			}

			saveCardImage(false);

			// With authentication after liveness, this sends the liveness request now that the
			// back is done.
			callLivenessService();
		} else {
			mIvBackAnimation.setImageBitmap(mDetectionInfo.backBitmap);
			totalBackFailCount++;
			continuousBackFailCount++;
			mLl_retry_tip.setVisibility(View.VISIBLE);
			if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())
					|| errorCode.equals(ApiErrorCode.SERVER_EXCEPTION
					.getCode())) {
				mTvScanErrorTip.setText("网络异常，请检查网络后重新拍摄");
			} else {
				mTvScanErrorTip.setText("照片模糊，请点击重新拍摄");
			}
			if(!isBackDetect){
				ocrEventTrack(false, false, errorCode);
			}
			// A fresh back-detect event for the next attempt, timed from mDetectStarttime, which
			// is not reset on this path.
			mCardBackDetect = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
			mCardBackDetect.setEvent_name(Constant.ID_CARD_BACK_DETECT);
			mCardBackDetect.setEvent_start_time(""+mDetectStarttime);
			mOverlay.setScanInstructions(" ");
			mOverlay.initBitmap(R.drawable.ic_tip_back, false, true);
			if(BitmapInstance
					.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap()!=null
					&&
					!BitmapInstance.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap().isRecycled()){
				BitmapInstance
				.getInstance(mSpecifyParms.getZqOrderId()).getBackBitmap().isRecycled();
			}
		}
	}
	/**
	 * Logs one OCR event for the given side from its upload start time to now; on failure the
	 * error code picks the message, with the retry-limit code getting its own text.
	 */
	private void ocrEventTrack(boolean isFront, boolean isSuccess,
			String errorCode) {
		String key = null;
		String startTime = null;
		if(isFront){
			key = Constant.ID_CARD_FRONT_OCR;
			startTime = ""+mFrontOcrStartTime;
		}else{
			key = Constant.ID_CARD_BACK_OCR;
			startTime = ""+mBackOcrStartTime;
		}
		TrackEventBean cardOCR = TrackEventList.getInstance(mSpecifyParms.getZqOrderId()).getTrackEventBean();
		cardOCR.setEvent_name(key);
		cardOCR.setEvent_start_time(startTime);
		cardOCR.setEvent_end_time(""+System.currentTimeMillis());
		if(isSuccess){
			cardOCR.setEvent_status("1");
		}else {
			cardOCR.setEvent_status("0");
			if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())
					|| errorCode.equals(ApiErrorCode.SERVER_EXCEPTION
					.getCode())) {
				cardOCR.setEvent_error_message("网络异常");
			}else if(errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID
					.getCode())){
				cardOCR.setEvent_error_message("订单超时");
			}else if(errorCode.equals(ApiErrorCode.OCR_TIMES_OUT
					.getCode())){
				cardOCR.setEvent_error_message("身份证扫描次数超限");
			}else {
				cardOCR.setEvent_error_message("图片模糊");
			}
		}

	}

	/**
	 * Builds the upload request: detection only, or detection plus OCR, for the chosen side, and
	 * sends it to the authenticating service when mAuth is set or the plain ID card service
	 * otherwise.
	 */
	private void callIdCardService(boolean isFront, boolean isDetect,boolean isLastStep) {
		IdCardOcrRequest idCardOcrRequest = new IdCardOcrRequest();
		if (isFront) {
			// Start time for the OCR tracking event written by ocrEventTrack when the result comes
			// back.
			mFrontOcrStartTime  = System.currentTimeMillis();
			if (isDetect) {
				idCardOcrRequest.setCommands("id_card_front_detect");
			} else {
				idCardOcrRequest
						.setCommands("id_card_front_detect,id_card_front_ocr");
			}
			// The front request carries the cropped face image as well; the back request carries
			// only the card.
			idCardOcrRequest.setFrontImage(mDetectionInfo.frontBitmap);
			idCardOcrRequest.setFaceImage(mDetectionInfo.frontFaceBitmap);
			idCardOcrRequest.setFront(true);
		} else {
			mBackOcrStartTime  = System.currentTimeMillis();
			if (isDetect) {
				idCardOcrRequest.setCommands("id_card_back_detect");
			} else {
				idCardOcrRequest
						.setCommands("id_card_back_detect,id_card_back_ocr");
			}
			idCardOcrRequest.setBackImage(mDetectionInfo.backBitmap);
			idCardOcrRequest.setFront(false);
		}
		idCardOcrRequest.setLastStep(isLastStep);
		idCardOcrRequest.setOrderId(mSpecifyParms.getZqOrderId());
		// Both services run asynchronously with this activity passed in; their results arrive in
		// afterIdCardServiceFront or afterIdCardServiceBack.
		if(mAuth){
			try {
				FaceidIDCardService faceidIDCardService = new FaceidIDCardService(
						CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
						mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(),mSpecifyParms.getToken(),
						mSpecifyParms.isRealAuth(), idCardOcrRequest);
				faceidIDCardService.invokeIDCardOcrAsyncTask(this);
			} catch (Exception e) {
				e.printStackTrace();
				resultDetail = e.getMessage();
				finish();
			}
		}else{
			try {
				IDCardService idCardService =  new IDCardService(
						CommonEngine.zqEngineCallback, CommonEngine.getRunEnv(),
						mSpecifyParms.getAppKey(), mSpecifyParms.getSecretKey(),mSpecifyParms.getToken(),
						idCardOcrRequest);

				idCardService.invokeIDCardOcrAsyncTask(this);
			} catch (Exception e) {
				e.printStackTrace();
				resultDetail = e.getMessage();
				finish();
			}
		}
	}

	/**
	 * Debug builds only: writes the captured card to the IDCard folder of external storage with a
	 * name built from detection time, device model and release without spaces, a random odd digit
	 * and the current time.
	 */
	private void saveCardImage(boolean isFront) {
		if (getDebug()) {
			String path = Environment.getExternalStorageDirectory().getPath()
					.toString();
			path = path + "/IDCard/";
			Random random = new Random();
			String[] numberarr = { "1", "3", "5", "7", "9" };
			// Example front name: mFrontTime 2500, model "X Y" with release "10", digit 7 gives
			// 2500_XY10_7 followed by the millis and _f.jpg.
			String number = numberarr[random.nextInt(numberarr.length)];
			String mobile = Build.MODEL + Build.VERSION.RELEASE;
			mobile = mobile.replace(" ", "");
			if (isFront) {
				ansycSaveBitmap(mDetectionInfo.frontBitmap, path + mFrontTime
						+ "_" + mobile + "_" + number
						+ System.currentTimeMillis() + "_f.jpg");
				mIdCardFaceView.setImageBitmap(mDetectionInfo.frontFaceBitmap);

				ZQLog.i("cardpath", path + mFrontTime + "_" + mobile + "_"
						+ number + System.currentTimeMillis() + "_f.jpg");
			} else {
				ansycSaveBitmap(mDetectionInfo.backBitmap, path + mBackTime
						+ "_" + mobile + "_" + number
						+ System.currentTimeMillis() + "_b.jpg");

				ZQLog.i("cardpath", path + mBackTime + "_" + mobile + "_"
						+ number + System.currentTimeMillis() + "_b.jpg");
			}

		}
	}

	/**
	 * Debug builds only: shows focus and brightness scores, the focus threshold and device details
	 * under the preview.
	 */
	private void showDebugInfo() {
		if (getDebug()) {
			String msgString = "清晰度：";
			msgString += String.format("%.2f", mDetectionInfo.focusScore);
			msgString += "  亮度：";
			msgString += String.format("%.2f", mDetectionInfo.brightScore);
			msgString += "  清晰度阈值：";
			msgString += String.format("%.1f", mDetectionInfo.minFocusScore);
			msgString += String.format("型号：%s,api version:%s,os version:%s",
					Build.MODEL, Build.VERSION.SDK_INT, Build.VERSION.RELEASE);
			mCardSuccessView.setText("截取成功：" + msgString);
		}
	}

	/**
	 * Called to resume after an interruption; while canResume is false it reports success without
	 * resuming so the paused state is kept.
	 */
	@Override
	protected boolean restartPreview() {
		boolean success = false;
		try {
			if (canResume) {
				assert (mPreview != null);
				SurfaceHolder sh = mPreview.getSurfaceHolder();
				success = mCardScanner.resumeScanning(sh);
			} else {
				success = true;
			}
		} catch (Exception e) {
		}
		return success;
	}

	/**
	 * Fits the guide frame to the preview surface and lays out the result strip, tip area and
	 * guide-sized overlay views around it, then starts the scan line and the upload spinner.
	 */
	private void setDeviceDegrees(int degrees) {
		final View sv = mPreview.getSurfaceView();
		if (sv == null) {
			ZQLog.w("com.belleria",
					"surface view is null.. recovering... rotation might be weird.");
		} else {
			WindowManager wm = (WindowManager) this
					.getSystemService(Context.WINDOW_SERVICE);
			int width = wm.getDefaultDisplay().getWidth();
			int height = wm.getDefaultDisplay().getHeight();
			// Replaces the guide rectangle computed earlier with the scanner's frame for the
			// actual surface size; all layout below depends on it.
			mCardScanner.getGuideFrame(sv.getWidth(), sv.getHeight(),
					mGuideFrame);

			mOverlay.setGuideAndRotation(mGuideFrame, degrees);

			mLl_pic.setVisibility(View.VISIBLE);
			mLl_tip.setVisibility(View.VISIBLE);
			mLl_scan_line.setVisibility(View.VISIBLE);
			// The front and back thumbnail strip is shown only when both sides are scanned.
			if(mOcr_Check_side == CardScanner.CARD_SIDE_BOTH){
				mLl_card_content.setVisibility(View.VISIBLE);
			}else{
				mLl_card_content.setVisibility(View.GONE);
			}

			ViewGroup.MarginLayoutParams margin2 = new ViewGroup.MarginLayoutParams(
					mLl_pic.getLayoutParams());

			// Result strip sits 10 px under the guide and fills the rest of the screen, e.g. guide
			// bottom 960 on a 1920 px screen gives a 960 px tall strip starting at 970.
			margin2.setMargins(0, mGuideFrame.bottom + 10, 0, 0);
			RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
					margin2);

			layoutParams2.height = height - mGuideFrame.bottom ;
			layoutParams2.width = width;
			mLl_pic.setLayoutParams(layoutParams2);
			ViewGroup.MarginLayoutParams margin3 = new ViewGroup.MarginLayoutParams(
					mLl_tip.getLayoutParams());

			margin3.setMargins(0, 0, 0, 0);
			RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
					margin3);

			// Tip area ends 15 px above the guide, e.g. 315 px for a guide top of 330.
			layoutParams3.height = mGuideFrame.top - 15;
			layoutParams3.width = width;
			mLl_tip.setLayoutParams(layoutParams3);
			ViewGroup.MarginLayoutParams margin = new ViewGroup.MarginLayoutParams(
					mIvFrontAnimation.getLayoutParams());

			// One guide-sized layout is shared by the animation images, wait spinner, scan line,
			// retry tip and flip container so they all cover the card area exactly.
			margin.setMargins(mGuideFrame.left, mGuideFrame.top, 0, 0);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					margin);
			layoutParams.height = mGuideFrame.bottom - mGuideFrame.top;
			layoutParams.width = mGuideFrame.right - mGuideFrame.left;
			mIvFrontAnimation.setLayoutParams(layoutParams);
			mIvBackAnimation.setLayoutParams(layoutParams);
			mLl_wait.setLayoutParams(layoutParams);
			mLl_scan_line.setLayoutParams(layoutParams);
			mLl_retry_tip.setLayoutParams(layoutParams);
			mRl_animator.setLayoutParams(layoutParams);
			scaleUpDowm(mLl_scan_line);
			mIvWait.setImageResource(R.drawable.upload_gif);
			AnimationDrawable animationDrawable = (AnimationDrawable) mIvWait
					.getDrawable();
			animationDrawable.start();
		}
	}

	/**
	 * Animates the view's height from 0 to full over 3 s, restarting forever; the default pivot is
	 * the top edge, so the line sweeps down the guide frame.
	 */
	public void scaleUpDowm(View view) {
		mScaleAnimation = new ScaleAnimation(1f, 1f, 0f, 1f);
		mScaleAnimation.setRepeatCount(Animation.INFINITE);
		mScaleAnimation.setRepeatMode(Animation.RESTART);
		mScaleAnimation.setInterpolator(new LinearInterpolator());
		mScaleAnimation.setDuration(3000);
		view.startAnimation(mScaleAnimation);
	}

	/**
	 * Layout shown before the camera opens; its 330 px tip height, 40 px side margins and 0.63
	 * height ratio match the guide frame so the screen does not jump when the preview appears.
	 */
	@Override
	protected void showCameraWaitingView() {
		setContentView(R.layout.ac_zq_permission_ocr);
		LinearLayout ll_pemission_card = (LinearLayout) findViewById(R.id.ll_pemission_card);
		LinearLayout ll_permission_tip = (LinearLayout) findViewById(R.id.ll_permission_tip);
		RelativeLayout rl_frame = (RelativeLayout) findViewById(R.id.rl_frame);
		if(mOcr_Check_side == CardScanner.CARD_SIDE_BOTH){
			ll_pemission_card.setVisibility(View.VISIBLE);
		}else{
			ll_pemission_card.setVisibility(View.GONE);
		}
		WindowManager wm = (WindowManager) this
				.getSystemService(Context.WINDOW_SERVICE);
		int width = wm.getDefaultDisplay().getWidth();

		ViewGroup.MarginLayoutParams margin3 = new ViewGroup.MarginLayoutParams(
				ll_permission_tip.getLayoutParams());
		margin3.setMargins(0, 0, 0, 0);
		LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
				margin3);
		layoutParams3.height = 330;
		layoutParams3.width = width;
		ll_permission_tip.setLayoutParams(layoutParams3);

		ViewGroup.MarginLayoutParams margin2 = new ViewGroup.MarginLayoutParams(
				rl_frame.getLayoutParams());
		margin2.setMargins(40, 0, 40, 0);
		LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(
				margin2);
		// E.g. width 1080 gives a 1000 x 630 frame, the same size as the later guide frame.
		layoutParams2.height = (int) ((width - 80) * 0.63f); // 设置边框比率
		layoutParams2.width = width - 80;
		rl_frame.setLayoutParams(layoutParams2);

	}

	/**
	 * Inflates the scanning layout, binds its views and click handlers, sets the first prompt by
	 * side, and places the overlay over the preview.
	 */
	private void setPreviewLayout() {
		setContentView(R.layout.ac_zq_ocr);
		mIvLight = (ImageView) findViewById(R.id.iv_light);
		mCardNowScoreView = (TextView) findViewById(R.id.ocr_id_card_now_score);
		mCardSuccessView = (TextView) findViewById(R.id.ocr_id_card_success_score);
		mIdCardBackView = (ImageView) findViewById(R.id.ocr_id_card_back);
		mIdCardView = (ImageView) findViewById(R.id.ocr_id_card);
		mIdCardFaceView = (ImageView) findViewById(R.id.ocr_id_card_face);
		mPreview = (Preview) findViewById(R.id.ocr_preview);
		mLl_pic = (LinearLayout) findViewById(R.id.ll_pic);
		mTvLight = (TextView) findViewById(R.id.tv_light);
		mLl_protocal = (LinearLayout) findViewById(R.id.ll_protocal);
		mIvCheck = (ImageView) findViewById(R.id.iv_check);
		mLl_check = (LinearLayout) findViewById(R.id.ll_check);
		mLl_scan_line = (LinearLayout) findViewById(R.id.ll_scan_line);
		mOverlay = ((OverlayView) findViewById(R.id.ocr_overlay));

		mLl_back = (LinearLayout) findViewById(R.id.ll_back);
		mLl_tip = (LinearLayout) findViewById(R.id.ll_tip);
		mIvFrontAnimation = (ImageView) findViewById(R.id.iv_bitmap);
		mIvBackAnimation = (ImageView) findViewById(R.id.iv_backbitmap);
		mLl_card_content = (LinearLayout) findViewById(R.id.ll_card_content);
		mLl_wait = (LinearLayout) findViewById(R.id.ll_upload);
		mIvWait = (ImageView) findViewById(R.id.iv_upload);
		mLl_front_finish_tip = (LinearLayout) findViewById(R.id.ll_front_tip);
		mLl_back_finish_tip = (LinearLayout) findViewById(R.id.ll_back_tip);
		mLl_retry_tip = (LinearLayout) findViewById(R.id.ll_retry_tip);
		mLl_retry_botton = (LinearLayout) findViewById(R.id.ll_retry_botton);
		ImageView iv_retry = (ImageView) findViewById(R.id.iv_retry);
		mRl_animator = (RelativeLayout) findViewById(R.id.rl_animator);
		mIv_animator_front = (ImageView) findViewById(R.id.iv_animator_front);
		mIv_animator_back = (ImageView) findViewById(R.id.iv_animator_back);
		mTvScanErrorTip = (TextView) findViewById(R.id.tv_scan_error_tip);
		iv_retry.setOnClickListener(this);
		mLl_retry_botton.setOnClickListener(this);
		mLl_check.setOnClickListener(this);
		findViewById(R.id.ll_light).setOnClickListener(this);
		findViewById(R.id.tv_apply_commit).setOnClickListener(this);
		findViewById(R.id.tv_privacy).setOnClickListener(this);

		mLl_back.setOnClickListener(this);
		mOverlay.setGuideColor(Color.TRANSPARENT);
		// Back-only scans start with the back prompt and icon; every other mode starts with the
		// front.
		if (mOcr_Check_side == CardScanner.CARD_SIDE_BACK) {
			mOverlay.setScanInstructions("请拍摄身份证国徽面");
			mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
		} else {
			mOverlay.setScanInstructions("请拍摄身份证人像面");
			mOverlay.initBitmap(R.drawable.ic_tip_front, false, false);
		}

		final SurfaceView sv = mPreview.getSurfaceView();
		// The listener does nothing; the preview rectangle is read right away below.
		mPreview.getViewTreeObserver()
				.addOnGlobalLayoutListener(
						new ViewTreeObserver.OnGlobalLayoutListener() {
							@Override
							public void onGlobalLayout() {
							}
						});
		if (mOverlay != null) {
			mOverlay.setCameraPreviewRect(new Rect(sv.getLeft(), sv.getTop(),
					sv.getRight(), sv.getBottom()));
		}
		// Requires mCardScanner to exist, since setDeviceDegrees asks it for the guide frame;
		// showCameraScannerOverlay creates it before calling here.
		setDeviceDegrees(0);

		if (getDebug()) {
			mCardSuccessView.setVisibility(View.VISIBLE);
			mCardNowScoreView.setVisibility(View.VISIBLE);
			mIdCardFaceView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Routes taps: torch, agreement checkbox, licence and privacy pages, back, retry after a
	 * failed upload, and the capture guide.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_light) {
			mCardScanner.openCloseLight();
			lightSwitch();
		} else if (v.getId() == R.id.ll_check) {
			// Ticking resumes scanning and restores the prompt for the side still needed;
			// unticking pauses it and shows the agreement prompt, with canResume blocking
			// restartPreview.
			isCheck = !isCheck;
			if (isCheck) {
				setScanStatus(true);
				canResume = true;
				mIvCheck.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_check_green));
				mCardScanner.resumeScanning(mPreview.getSurfaceHolder());
				if (hasFront) {
					mOverlay.setScanInstructions("请拍摄身份证国徽面");
					mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
				} else {
					if (mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
						mOverlay.setScanInstructions("请拍摄身份证人像面");
						mOverlay.initBitmap(R.drawable.ic_tip_front, false,
								false);
					} else {
						mOverlay.setScanInstructions("请拍摄身份证国徽面");
						mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
					}
				}
			} else {
				setScanStatus(false);
				canResume = false;
				mIvCheck.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_uncheckgray));
				mCardScanner.pauseScanning(false);
				// Refreshes the torch label after pausing.
				lightSwitch();
				mOverlay.setScanInstructions("请同意用户使用及授权协议");
				mOverlay.initBitmap(R.drawable.ic_forbid, true, false);
			}
		} else if (v.getId() == R.id.tv_apply_commit) {
			Intent intent = new Intent(this, ZQH5Activity.class);
			intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
			intent.putExtra("licence_type", "license");
			startActivity(intent);
		} else if (v.getId() == R.id.tv_privacy) {
			Intent intent = new Intent(this, ZQH5Activity.class);
			intent.putExtra("zqOrderId", mSpecifyParms.getZqOrderId());
			intent.putExtra("licence_type", "privacy");
			startActivity(intent);
		} else if (v.getId() == R.id.ll_back) {
			userCancel = true;
			closeSdkType = 1;
			closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
			sendCloseCommand = true;
			finish();
		} else if (v.getId() == R.id.iv_retry) {
			// The retry count lives in mSpecifyParms and is passed on to later screens; once it
			// reaches 5, the first side still missing ends the flow as a retry time-out.
			if (mSpecifyParms.getOcrRetryTimes() >= 5) {
				if (!hasFront && mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
					notifyUserRetryTimesOut(true);
					return;
				}
				// With both sides done at the limit, neither branch returns and the retry proceeds
				// as normal.
				if (!hasBack && mOcr_Check_side != CardScanner.CARD_SIDE_FRONT) {
					notifyUserRetryTimesOut(false);
					return;
				}

			}
			// E.g. a count of 4 becomes 5, so the next retry of a missing side ends the flow.
			mSpecifyParms
					.setOcrRetryTimes(mSpecifyParms.getOcrRetryTimes() + 1);
			this.mLl_retry_tip.setVisibility(View.GONE);
			mIvBackAnimation.setImageBitmap(null);
			mIvFrontAnimation.setImageBitmap(null);
			mCardScanner.setRecognize(true);
			// Rescans the front if it is still needed, otherwise the back; the scanner side is
			// switched to match.
			if (!hasFront && mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
				setScanStatus(true);
				canResume = true;
				mCardScanner.setCardside(mOcr_Check_side);
				mOverlay.setScanInstructions("请拍摄身份证人像面");
				mOverlay.initBitmap(R.drawable.ic_tip_front, false, false);
			} else {
				if (!hasBack && mOcr_Check_side != CardScanner.CARD_SIDE_FRONT) {
					setScanStatus(true);
					canResume = true;
					mCardScanner.setCardside(CardScanner.CARD_SIDE_BACK);
					mOverlay.setScanInstructions("请拍摄身份证国徽面");
					mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);
				}
			}

		}else if (v.getId() == R.id.ll_retry_botton) {
			OCRGuideDialog ocrGuideDialog = new OCRGuideDialog(this, mSpecifyParms.getZqOrderId());
			ocrGuideDialog.show();

		}
	}

	/**
	 * Syncs the torch icon and text with the scanner's torch state: when lit it offers the close
	 * action in white, otherwise the open action in the accent colour.
	 */
	private void lightSwitch() {
		if (mCardScanner != null) {
			if(mCardScanner.isLightOpen()){
				mIvLight.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_light_close));
				mTvLight.setText("关闭手电筒");
				mTvLight.setTextColor(Color.parseColor("#ffffff"));
			}else{
				mIvLight.setImageDrawable(getResources().getDrawable(
						R.drawable.ic_light_open));
				mTvLight.setText("打开手电筒");
				mTvLight.setTextColor(Color.parseColor("#6BC7B8"));
			}
		}
	}

	/**
	 * On the first resume with OCR first and the user guide enabled, shows the guide dialog after
	 * 400 ms, unless the base class's needHangResume is set.
	 */
	@Override
	@RequiresApi(api = Build.VERSION_CODES.M)
	protected void onResume() {
		super.onResume();

		if (!needHangResume) {
			if (mOcr_first && mUser_guide) {
				if (isFirstshow) {
					isFirstshow = false;
					mLl_protocal.setVisibility(View.GONE);
					new Handler().postDelayed(new Runnable() {

						@Override
						public void run() {
							// The delayed task may run after the activity started finishing, so it
							// bails out then.
							if (isFinishing()) {
								return;
							}
							int type = (mAuth ? GuideDialog.TYPE_AUTH_OCR : GuideDialog.TYPE_OCR);
							GuideDialog guideDialog = new GuideDialog(
									ZQOcrActivity.this, type,
									mSpecifyParms.getZqOrderId());
							guideDialog
									.setOnCancelLisenter(new GuideDialog.OnCancleLisenter() {

										@Override
										public void cancel() {
										}

										@Override
										public void sure() {
											mCardScanner
													.resumeScanning(mPreview
															.getSurfaceHolder());
											setScanStatus(true);
											canResume = true;
											if (hasFront) {
												mOverlay.setScanInstructions("请拍摄身份证国徽面");
												mOverlay.initBitmap(
														R.drawable.ic_tip_back,
														false, false);
											} else {
												if (mOcr_Check_side != CardScanner.CARD_SIDE_BACK) {
													mOverlay.setScanInstructions("请拍摄身份证人像面");
													mOverlay.initBitmap(
															R.drawable.ic_tip_front,
															false, false);
												} else {
													mOverlay.setScanInstructions("请拍摄身份证国徽面");
													mOverlay.initBitmap(
															R.drawable.ic_tip_back,
															false, false);
												}
											}

										}
									});
							guideDialog.show();
							// Scanning is paused and the agreement prompt shown while the dialog
							// is open; cancel leaves this state unchanged.
							mCardScanner.pauseScanning(true);
							setScanStatus(false);
							canResume = false;
							lightSwitch();
							mOverlay.setScanInstructions("请同意用户使用及授权协议");
							mOverlay.initBitmap(R.drawable.ic_forbid, true, false);

						}
					}, 400);
				}
			}

		}
	}

	/**
	 * Pauses scanning whenever the screen leaves the foreground; the torch label is refreshed
	 * afterwards.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if (mCardScanner != null) {
			mCardScanner.pauseScanning(true);
		}
		lightSwitch();
	}

	/**
	 * Shows the scan line and restarts its sweep, or hides it and cancels the sweep.
	 */
	private void setScanStatus(boolean show) {
		if (show) {
			mLl_scan_line.setVisibility(View.VISIBLE);
			scaleUpDowm(mLl_scan_line);
		} else {
			mLl_scan_line.setVisibility(View.GONE);
			if (mScaleAnimation != null) {
				mScaleAnimation.cancel();
			}
		}

	}

	/**
	 * Stops the scanner and clears images; for operation types other than 1 it also reports any
	 * unfinished side with the most relevant error, decides whether the SDK close command is sent,
	 * and frees the liveness images.
	 */
	@Override
	protected void onDestroy() {
		if(mLivenessWaitDialog != null){
			mLivenessWaitDialog.dismissLoading();
		}
		if (mCardScanner != null) {
			// The callback is detached before ending so no late detection touches views being
			// released.
			mCardScanner.setScanCallBack(null);
			mCardScanner.endScanning();
			mCardScanner = null;
		}
		try {
			mOverlay = null;
			mIdCardView.setImageBitmap(null);
			mIdCardBackView.setImageBitmap(null);
			mIdCardFaceView.setImageBitmap(null);
		} catch (Exception e) {
			ZQLog.w("com.belleria", e.getMessage());
		}
		if(mSpecifyParms.getIdCardOperationType() == 1){
			super.onDestroy();
		}else{
			try {
				String resultMessage;
				int errorCodeInt;
	
				// Cause precedence: user cancel, camera failure, user time-out, retry limit, then
				// a generic error that keeps any detail already set by a failed service call.
				if (userCancel) {
					errorCodeInt = ErrorCode.USER_CANCEL.getCode();
					resultMessage = ErrorCode.USER_CANCEL.getErrorDesp();
					resultDetail = ErrorCode.USER_CANCEL.getErrorDetail();
				} else if (!openCameraSuccess) {
					errorCodeInt = ErrorCode.CAMERA_ERROR.getCode();
					resultMessage = ErrorCode.CAMERA_ERROR.getErrorDesp();
					resultDetail = ErrorCode.CAMERA_ERROR.getErrorDetail();
				}else if(userTimeOut){
					errorCodeInt = ErrorCode.USER_TIMEOUT.getCode();
					resultMessage = ErrorCode.USER_TIMEOUT.getErrorDesp();
					resultDetail = ErrorCode.USER_TIMEOUT.getErrorDetail();
				}else if(ocrTimesOut){
					errorCodeInt = ErrorCode.OCR_TIMESOUT.getCode();
					resultMessage = ErrorCode.OCR_TIMESOUT.getErrorDesp();
					resultDetail = ErrorCode.OCR_TIMESOUT.getErrorDetail();
				} else{
					errorCodeInt = ErrorCode.PRO_ERROR.getCode();
					resultMessage = ErrorCode.PRO_ERROR.getErrorDesp();
					if(TextUtils.isEmpty(resultDetail)){
						resultDetail = ErrorCode.PRO_ERROR.getErrorDetail();
					}
				}
				boolean releaseLivenessBitmap = false;
				// A side is reported only if it was meant to be scanned and produced no result;
				// the info passed is therefore null.
				if (mIdCardFrontInfo == null
						&& (mOcr_Check_side == CardScanner.CARD_SIDE_FRONT || mOcr_Check_side == CardScanner.CARD_SIDE_BOTH)) {
					try {
						CommonEngine.zqEngineCallback.notifyIDCardFrontResult(
								errorCodeInt, resultMessage, resultDetail,
								mSpecifyParms.getZqOrderId(), mIdCardFrontInfo);
					} catch (Exception e) {
						ZQLog.w(TAG, e.getMessage(), e);
					}
					releaseLivenessBitmap = true;
				}
				if (mIdCardBackInfo == null
						&& (mOcr_Check_side == CardScanner.CARD_SIDE_BACK || mOcr_Check_side == CardScanner.CARD_SIDE_BOTH)) {
					try {
						CommonEngine.zqEngineCallback.notifyIDCardBackResult(
								errorCodeInt, resultMessage, resultDetail,
								mSpecifyParms.getZqOrderId(), mIdCardBackInfo);
					} catch (Exception e) {
						ZQLog.w(TAG, e.getMessage(), e);
					}
					releaseLivenessBitmap = true;
				}
				// Without authentication the close command is sent when text is not displayed or
				// the operation is 1, 16 or 17; with authentication only when liveness came first
				// and text is not displayed. closeSdkType 4 is set only if no earlier cause set
				// it.
				if (!mAuth) {
					if (!mOcr_text_display || idCardOperation == 1
							|| idCardOperation == 16
							|| idCardOperation == 17) {
						if (closeSdkType == 0) {
							closeSdkType = 4;
						}
						sendCloseCommand = true;
					}
	
				} else {
	
					if (!mOcr_first) {
						if (!mOcr_text_display) {
							if (closeSdkType == 0) {
								closeSdkType = 4;
							}
							sendCloseCommand = true;
						}
	
					}
				}
	
				// Liveness images are recycled only when authentication was on and some side
				// failed, since no later step will use them.
				if (releaseLivenessBitmap && mAuth) {
					if (BitmapInstance.getInstance(mSpecifyParms.getZqOrderId())
							.getLivenessBitmap() != null
							&& !BitmapInstance
									.getInstance(mSpecifyParms.getZqOrderId())
									.getLivenessBitmap().isRecycled()) {
						BitmapInstance
								.getInstance(mSpecifyParms.getZqOrderId())
								.getLivenessBitmap().recycle();
					}
					if (BitmapInstance.getInstance(mSpecifyParms.getZqOrderId())
							.getActionsBitmap() != null) {
						for (Bitmap bitmap : BitmapInstance.getInstance(
								mSpecifyParms.getZqOrderId()).getActionsBitmap()) {
							if (bitmap != null && !bitmap.isRecycled()) {
								bitmap.recycle();
							}
						}
					}
				}
	
			} catch (Exception e) {
				ZQLog.w("com.belleria", e.getMessage());
			}
			super.onDestroy();
			// Logging is flushed and switched back to the default file once this screen is gone.
			ZQLog.flushLogCache();
			ZQLog.setLogFile("default",true);
			System.gc();
		}
		

	}

	/**
	 * Called when the user takes too long; records the pending OCR or liveness event as the
	 * failure, marks a user time-out with closeSdkType 2 and ends the screen.
	 */
	@Override
	public void notifyUserTimeout(boolean isOcr, boolean isFront,
			boolean isSuccess, String errorCode) {
		userTimeOut = true;
		closeSdkType = 2;
		closeErrorCode = ErrorCode.USER_TIMEOUT.getCode() + "";
		sendCloseCommand = true;
		if(isOcr){
			ocrEventTrack(isFront, isSuccess, errorCode);
		}else{
			livenessDetectTrackEvent(isSuccess, errorCode);
		}
		
		finish();


	}

	/**
	 * Ends the flow after the retry limit: the OCR event for the side is logged with the
	 * retry-limit code and onDestroy reports OCR_TIMESOUT.
	 */
	private void notifyUserRetryTimesOut(boolean isFront) {
		ocrTimesOut = true;
		closeSdkType = 2;
		closeErrorCode = ErrorCode.OCR_TIMESOUT.getCode() + "";
		sendCloseCommand = true;
		ocrEventTrack(isFront,false,ApiErrorCode.OCR_TIMES_OUT.getCode());
		finish();

	}

	/**
	 * Same effect as the on-screen back control: a user cancel with closeSdkType 1.
	 */
	@Override
	public void onBackPressed() {
		userCancel = true;
		closeSdkType = 1;
		closeErrorCode = ErrorCode.USER_CANCEL.getCode() + "";
		sendCloseCommand = true;
		finish();

	}

	/**
	 * Debug behaviour is enabled by the package name's prefix alone.
	 */
	@Override
	protected boolean getDebug() {
		return AppUtils.getPackageName(this).startsWith("com.belleria.faceu.debug");
	}

	/**
	 * Picks a numbered per-day OCR log file: the day key is year times 1000 plus day of year, and
	 * the counter goes up by one for each start on the same day and restarts at 0 on a new day.
	 */
	private void initLog() {

		Calendar anCalendar = Calendar.getInstance();

		int log_day = anCalendar.get(Calendar.YEAR) * 1000;
		log_day += anCalendar.get(Calendar.DAY_OF_YEAR);
		int log_number = 0;

		SharedPreferences settings = getApplicationContext()
				.getSharedPreferences("setting", Activity.MODE_PRIVATE);

		int beforeLog_day = settings.getInt("log_day_ocr", 0);

		if (log_day == beforeLog_day) {

			// The -1 default means a stored day without a counter still yields 0 after the
			// increment.
			log_number = settings.getInt("log_number_ocr", -1);

			log_number++;
		}

		SharedPreferences.Editor editor = settings.edit();
		editor.putInt("log_number_ocr", log_number);
		editor.putInt("log_day_ocr", log_day);
		// commit writes synchronously, so the next start reads the updated counter.
		editor.commit();

		// Only debug builds write the log to the ZQLog folder on external storage.
		if (getDebug()) {
			ZQLog.setLogPath(Environment.getExternalStorageDirectory()
					.getPath());
			FileUtil.makeDir(Environment.getExternalStorageDirectory()
					+ "/ZQLog");
			ZQLog.setLogFile("ocr-" + log_number,true);
		}
	}

	/**
	 * Shrinks the captured front from guide size to the front thumbnail and moves it there; at the
	 * end it lights the thumbnail and flips the card to show the back prompt.
	 */
	public void startFrontAnimationSet() {
		lightSwitch();
		AnimationSet idCardAnimationSet = new AnimationSet(true);
		// Scale is thumbnail size over guide size, e.g. a 300 px thumbnail and a 1000 px guide
		// give 0.3.
		float scaleX = ((float) mIdCardView.getWidth())
				/ (float) (mGuideFrame.right - mGuideFrame.left);
		float scaleY = ((float) mIdCardView.getHeight())
				/ (float) (mGuideFrame.bottom - mGuideFrame.top);


		ScaleAnimation scanCardSp2Animation = new ScaleAnimation(1f, scaleX,
				1f, scaleY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		idCardAnimationSet.addAnimation(scanCardSp2Animation);
		int[] view_location2 = new int[2];
		mIdCardView.getLocationOnScreen(view_location2);
		int[] location1 = new int[2];

		mIvFrontAnimation.getLocationOnScreen(location1);

		// Moves left by the horizontal gap between the centres and down by the vertical gap; both
		// gaps go through Math.abs, so the direction is fixed rather than measured.
		TranslateAnimation idCardTranslateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				-Math.abs((float) (location1[0] + mIvFrontAnimation.getWidth() / 2
						- view_location2[0] - mIdCardView.getWidth() / 2)),
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				Math.abs((float) (location1[1]
						+ mIvFrontAnimation.getHeight() / 2 - view_location2[1] - mIdCardView
						.getHeight() / 2)));
		idCardAnimationSet.addAnimation(idCardTranslateAnimation);
		idCardAnimationSet.setDuration(400);
		idCardAnimationSet.setInterpolator(new LinearInterpolator());
		idCardAnimationSet.setFillAfter(false);
		idCardAnimationSet.setFillBefore(false);
		idCardAnimationSet
				.setRepeatMode(ScaleAnimation.REVERSE);
		idCardAnimationSet
				.setRepeatCount(ScaleAnimation.INFINITE);
		idCardAnimationSet.cancel();
		idCardAnimationSet.reset();
		mIvFrontAnimation.startAnimation(idCardAnimationSet);


		idCardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIdCardView.setImageDrawable(getResources().getDrawable(R.drawable.ic_front_bright));
				mLl_front_finish_tip.setVisibility(View.VISIBLE);
				mIvFrontAnimation.setVisibility(View.INVISIBLE);
				mOverlay.setScanInstructions(" ");
				mOverlay.initBitmap(R.drawable.ic_tip_front, false,true);
				// setAnimators must run before flipCard, which starts the sets it loads; the
				// second set's end re-enables recognition for the back.
				setAnimators(); //初始化 动画
				setCameraDistance(); //调整视角距离
				flipCard(); //旋转背面
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}

	/**
	 * Back-side counterpart of the front animation: it pauses scanning, shrinks the back image to
	 * the back thumbnail moving right and down, and at the end hides the scan line and may end the
	 * flow.
	 */
	public void startBackAnimationSet() {
		if(mScaleAnimation!=null){
			mScaleAnimation.cancel();
		}
		mCardScanner.pauseScanning(true);
		lightSwitch();
		AnimationSet idCardAnimationSet = new AnimationSet(true);
		float scaleX = ((float) mIdCardBackView.getWidth())
				/ (float) (mGuideFrame.right - mGuideFrame.left);
		float scaleY = ((float) mIdCardBackView.getHeight())
				/ (float) (mGuideFrame.bottom - mGuideFrame.top);

		ScaleAnimation scanCardSp2Animation = new ScaleAnimation(1f, scaleX,
				1f, scaleY, ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
				ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
		idCardAnimationSet.addAnimation(scanCardSp2Animation);
		int[] view_location2 = new int[2];
		mIdCardBackView.getLocationOnScreen(view_location2);
		int[] location1 = new int[2];
		mIvBackAnimation.getLocationOnScreen(location1);

		TranslateAnimation idCardTranslateAnimation = new TranslateAnimation(
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				Math.abs((float) (location1[0] + mIvBackAnimation.getWidth() / 2
						- view_location2[0] - mIdCardBackView.getWidth() / 2)),
				TranslateAnimation.ABSOLUTE, 0f, TranslateAnimation.ABSOLUTE,
				Math.abs((float) (location1[1]
						+ mIvBackAnimation.getHeight() / 2 - view_location2[1] - mIdCardBackView
						.getHeight() / 2)));
		idCardAnimationSet.addAnimation(idCardTranslateAnimation);
		idCardAnimationSet.setDuration(400);
		idCardAnimationSet.setInterpolator(new LinearInterpolator());
		idCardAnimationSet.setFillAfter(false);
		idCardAnimationSet.setFillBefore(false);
		idCardAnimationSet
				.setRepeatMode(ScaleAnimation.REVERSE);
		idCardAnimationSet
				.setRepeatCount(ScaleAnimation.INFINITE);
		idCardAnimationSet.cancel();
		idCardAnimationSet.reset();
		mIvBackAnimation.startAnimation(idCardAnimationSet);



		idCardAnimationSet.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mIdCardBackView.setImageDrawable(getResources().getDrawable(R.drawable.ic_back_light));
				mIvBackAnimation.setVisibility(View.INVISIBLE);
				setScanStatus(false);
				mLl_back_finish_tip.setVisibility(View.VISIBLE);
				// When authentication follows with liveness first, callLivenessService has already
				// handled the end, so scanEnd is called only here for the other cases.
				if(!mAuth || mSpecifyParms.isOcr_first()){
					scanEnd();

				}

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}
		});

	}


	/**
	 * Chooses the next screen: OCR-first authentication goes to card info, or shows a finish
	 * dialog for 3 s before liveness; otherwise operations that produced displayable text show
	 * card info and the rest just finish.
	 */
	private void scanEnd() {
		if (mAuth && mOcr_first) {
			if (mOcr_text_display) {
				startActiivty(ZQCardInfoActivity.class);
			} else {
                final LivenessFinishDialog livenessFinishDialog = new LivenessFinishDialog(this,true);
                if(livenessFinishDialog != null){
                    Activity activity = livenessFinishDialog.getOwnerActivity();
                    if(!(activity == null || activity.isFinishing())){
                        livenessFinishDialog.showDelay(500);
                    }
                }
				// The dialog is closed only if still showing and its owner alive; liveness starts
				// after 3 s either way.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
                        if(livenessFinishDialog != null && livenessFinishDialog.isShowing()){
                            Activity activity = livenessFinishDialog.getOwnerActivity();
                            if(!(activity == null || activity.isFinishing())){
                                livenessFinishDialog.dismissLoading();
                            }
                        }
						startActiivty(ZQFaceLivenessActivity.class);
					}
				}, 3000);

			}

		} else{
			// Text is shown for 3, 19 and 51, and for 48 only when display info contains 7 or 8;
			// every other operation finishes here.
			if(idCardOperation == 3
					||(idCardOperation == 48&&
					(mSpecifyParms.getDisplayInfo().contains(7)||mSpecifyParms.getDisplayInfo().contains(8)))||
					(idCardOperation == 19||idCardOperation == 51)
					){
				if (mOcr_text_display) {
					startActiivty(ZQCardInfoActivity.class);
				}else{
					finish();
				}
			}else {
				finish();
			}
		}

	}

	/**
	 * Passes the parameters, the recognised text of each side that succeeded and the liveness
	 * start time to the next screen, then finishes this one so onDestroy runs.
	 */
	private void startActiivty(Class ativity) {
		Intent intent = new Intent(this, ativity);
		Bundle bundle = new Bundle();
		bundle.putSerializable("specify_parms", mSpecifyParms);
		IDCardText idCardText = new IDCardText();
		if (mIdCardBackInfo != null) {
			idCardText.addBackText(mIdCardBackInfo);
		}
		if (mIdCardFrontInfo != null) {
			idCardText.addFrontText(mIdCardFrontInfo);
		}
		bundle.putSerializable("idcardtext", idCardText);
		bundle.putString("mStartLivenessTime", "" + mStartLivenessTime);
		intent.putExtras(bundle);
		startActivity(intent);
		finish();
	}

	/**
	 * Touches go to the scanner first, then to normal handling.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mCardScanner != null) {
			mCardScanner.notifyTouch(event);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * Loads the flip animators: the outgoing set shows the flip container when it starts, and the
	 * incoming set hides it at its end, restarts scanning and switches the prompt to the back.
	 */
	private void setAnimators() {
		mRightOutSet = (AnimatorSet) AnimatorInflater
				.loadAnimator(this, R.animator.anim_out);
		mLeftInSet = (AnimatorSet) AnimatorInflater.loadAnimator(this,
				R.animator.anim_in);
		mRightOutSet.addListener(new AnimatorListenerAdapter() {

			@Override
			public void onAnimationStart(Animator animation) {
				super.onAnimationStart(animation);
				mRl_animator.setVisibility(View.VISIBLE);
			}

		});
		mLeftInSet.addListener(new AnimatorListenerAdapter() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				mRl_animator.setVisibility(View.GONE);
				setScanStatus(true);
				mCardScanner.setRecognize(true);
				mOverlay.setScanInstructions("请拍摄身份证国徽面");
				mOverlay.initBitmap(R.drawable.ic_tip_back, false, false);

			}
		});


	}

	/**
	 * A larger camera distance flattens the 3D rotation; e.g. density 3 gives 48000.
	 */
	private void setCameraDistance() {
		int distance = 16000;
		float scale = getResources().getDisplayMetrics().density * distance;
		mIv_animator_front.setCameraDistance(scale);
		mIv_animator_back.setCameraDistance(scale);
	}

	/**
	 * Both sets start together, one turning the front image out while the other turns the back
	 * image in.
	 */
	public void flipCard() {
		mRightOutSet.setTarget(mIv_animator_front);
		mLeftInSet.setTarget(mIv_animator_back);
		mRightOutSet.start();
		mLeftInSet.start();

	}


}
