/*
 * Runs one liveness request through LivenessAsyncTask and turns the task's callback into a result
 * for the host's ZQEngineCallback, then tells the launching screen how it went. The constructor
 * checks and stores the credentials, environment and request. invokeLivenessAsyncTask records the
 * Context and starts the task with this object as its LivenessCallback, and the task answers
 * through one of the notify methods. Each success overload parses the server's string fields, adds
 * a re-encoded face image and the request's action images, and sends any exception on to
 * notifyLivenessFail with an unknown-error code. mContext is only set in invokeLivenessAsyncTask,
 * so the toast and the screen notifications depend on that call coming first.
 */
package com.belleria.faceu.sdk.common.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessCallback;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import java.io.ByteArrayOutputStream;

public class LivenessService implements LivenessCallback {
    private String TAG = LivenessService.class.getSimpleName();

    /**
     * Set only by invokeLivenessAsyncTask; until then it is null and none of the instanceof checks
     * below match, so no screen is notified.
     */
    protected Context mContext;
    ZQEngineCallback zqEngineCallback;
    String appKey;
    String secretKey;
    String token;
    int runEnv;
    LivenessRequest livenessRequest;

    /**
     * runEnv must lie in the inclusive range API_ENV_TEST..API_ENV_DEVELOP. appKey and zqTraceId
     * must be non-empty, and at least one of secretKey or token must be non-empty, so a token
     * alone is enough. Any breach throws a plain Exception before a field is assigned.
     */
    public LivenessService(ZQEngineCallback zqEngineCallback, int runEnv,String appKey, String secretKey,String token, String zqTraceId, LivenessRequest livenessRequest) throws Exception {
        if (zqEngineCallback == null
                || runEnv<ApiServiceAsyncTask.API_ENV_TEST || runEnv>ApiServiceAsyncTask.API_ENV_DEVELOP
                || appKey == null || appKey.isEmpty()
                || (TextUtils.isEmpty(secretKey) && TextUtils.isEmpty(token))
                || zqTraceId == null || zqTraceId.isEmpty()
                || livenessRequest == null )
            throw new Exception("参数错误");
        // Fields are written only after validation passes, so a constructed instance always holds
        // a non-null callback and request.
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.zqEngineCallback = zqEngineCallback;
        this.runEnv = runEnv;
        this.token = token;
        this.livenessRequest = livenessRequest;
    }

    /**
     * The context is stored before the task starts so that callbacks from the task can reach the
     * calling screen. Each call builds a fresh task from the same stored credentials and request.
     */
    public void invokeLivenessAsyncTask(Context context){
        mContext = context;
        LivenessAsyncTask livenessAsyncTask = new LivenessAsyncTask(context, this.runEnv, this.appKey, this.secretKey,this.token, livenessRequest, this);
        livenessAsyncTask.execute();
    }

    @Override
    public void notifyLivenessFail(String orderId, String errorCode, String message) {
        // Everything is wrapped so that an error while reporting the failure is only logged and
        // never thrown back into the task.
        try{
            // A null errorCode throws here, lands in the catch below, and so no failure result
            // reaches the engine callback.
            if(errorCode.equals(ApiErrorCode.NET_ERROR.getCode())){
                // There is no return after the toast, so a network error still falls through and
                // is reported to the engine as a recognition failure.
                Toast.makeText(mContext,"网络异常，请确认您的网络",Toast.LENGTH_SHORT).show();
            }
            // An expired order is handled as a user timeout on the screen alone. The return skips
            // both the engine callback and afterLivenessService.
            if(errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())){
                if(mContext instanceof ZQFaceLivenessActivity){
                    ((ZQFaceLivenessActivity) mContext).notifyUserTimeout(false,false,false,errorCode);
                }else if(mContext instanceof ZQOcrActivity){
                    ((ZQOcrActivity) mContext).notifyUserTimeout(false, false, false, errorCode);
                }else if(mContext instanceof ZQCardInfoActivity){
                    ((ZQCardInfoActivity) mContext).notifyUserTimeout(false, false, false, errorCode);
                }
                return;
            }
            // The failure result is an empty LivenessCompareInfo under the fixed
            // LIVENESS_DETECT_RECOGNIZE_ERROR code and description. The server message goes into
            // the detail text, where format turns a null message into the text "null".
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.LIVENESS_DETECT_RECOGNIZE_ERROR.getCode(),
                    ErrorCode.LIVENESS_DETECT_RECOGNIZE_ERROR.getErrorDesp(),
                    String.format("%s", message),
                    orderId,livenessCompareInfo);
            // The raw server errorCode goes only to the screen, which receives false as its
            // success flag.
            if(mContext instanceof ZQFaceLivenessActivity){
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(false,errorCode);
            }else if(mContext instanceof ZQOcrActivity){
                ((ZQOcrActivity) mContext).afterLivenessService(false,errorCode);
            }else if(mContext instanceof ZQCardInfoActivity){
                ((ZQCardInfoActivity) mContext).afterLivenessService(false,errorCode);
            }
        }
        catch(Exception e){
            ZQLog.w(TAG,e.getMessage(),e);
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore) {
        try{
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            // The face image is passed through compressBitmap. A null liveness image in the
            // request throws there and takes the failure path.
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            // Action images are handed over as the request returns them, with no re-encoding.
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId,livenessCompareInfo);
            // On success the screen gets true and an empty error code.
            if(mContext instanceof ZQFaceLivenessActivity){
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQOcrActivity){
                ((ZQOcrActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQCardInfoActivity){
                ((ZQCardInfoActivity) mContext).afterLivenessService(true,"");
            }
        }
        catch(Exception e){
            ZQLog.w(TAG,e.getMessage(),e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore, String feature, int code) {
        try {
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            livenessCompareInfo.setLiveImageFeature(feature);
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId,livenessCompareInfo);
            if(mContext instanceof ZQFaceLivenessActivity){
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQOcrActivity){
                ((ZQOcrActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQCardInfoActivity){
                ((ZQCardInfoActivity) mContext).afterLivenessService(true,"");
            }
        }catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore, String similarity) {
        try{
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            livenessCompareInfo.setSimilarity(Float.valueOf(similarity));
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId,livenessCompareInfo);
            if(mContext instanceof ZQFaceLivenessActivity){
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQOcrActivity){
                ((ZQOcrActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQCardInfoActivity){
                ((ZQCardInfoActivity) mContext).afterLivenessService(true,"");
            }
        }catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String feature) {
        try{
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            livenessCompareInfo.setSimilarity(Float.valueOf(similarity));
            livenessCompareInfo.setLiveImageFeature(feature);
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId,livenessCompareInfo);
            if(mContext instanceof ZQFaceLivenessActivity){
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQOcrActivity){
                ((ZQOcrActivity) mContext).afterLivenessService(true,"");
            }else if(mContext instanceof ZQCardInfoActivity){
                ((ZQCardInfoActivity) mContext).afterLivenessService(true,"");
            }
        }catch (Exception e) {
            ZQLog.w(TAG,e.getMessage(),e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore, String verifyStatus, String reason, String reasonCode, String realAuthSimilarity, String feature) {
        try {
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            livenessCompareInfo.setVerifyStatus(Integer.valueOf(verifyStatus));
            livenessCompareInfo.setReason(reason);
            livenessCompareInfo.setLiveImageFeature(feature);
            livenessCompareInfo.setReasonCode(Integer.valueOf(reasonCode));
            livenessCompareInfo.setRealAuthSimilarity(Float.valueOf(realAuthSimilarity));
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId, livenessCompareInfo);
            if (mContext instanceof ZQFaceLivenessActivity) {
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true, "");
            } else if (mContext instanceof ZQOcrActivity) {
                ((ZQOcrActivity) mContext).afterLivenessService(true, "");
            } else if (mContext instanceof ZQCardInfoActivity) {
                ((ZQCardInfoActivity) mContext).afterLivenessService(true, "");
            }
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    @Override
    public void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String verifyStatus, String reason, String reasonCode, String realAuthSimilarity, String feature) {
        try {
            LivenessCompareInfo livenessCompareInfo = new LivenessCompareInfo();
            livenessCompareInfo.setLivenessScore(Float.valueOf(livenessScore));
            livenessCompareInfo.setSimilarity(Float.valueOf(similarity));
            livenessCompareInfo.setVerifyStatus(Integer.valueOf(verifyStatus));
            livenessCompareInfo.setReason(reason);
            livenessCompareInfo.setLiveImageFeature(feature);
            livenessCompareInfo.setReasonCode(Integer.valueOf(reasonCode));
            livenessCompareInfo.setRealAuthSimilarity(Float.valueOf(realAuthSimilarity));
            livenessCompareInfo.setFaceImage(compressBitmap(livenessRequest.getLivenessImage()));
            livenessCompareInfo.setActionImages(livenessRequest.getActionImage());
            zqEngineCallback.notifyLivenessCompareResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId, livenessCompareInfo);
            if (mContext instanceof ZQFaceLivenessActivity) {
                ((ZQFaceLivenessActivity) mContext).afterLivenessService(true, "");
            } else if (mContext instanceof ZQOcrActivity) {
                ((ZQOcrActivity) mContext).afterLivenessService(true, "");
            } else if (mContext instanceof ZQCardInfoActivity) {
                ((ZQCardInfoActivity) mContext).afterLivenessService(true, "");
            }
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
            notifyLivenessFail(orderId, ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        }
    }

    /**
     * Round-trips the bitmap through JPEG at quality 60 and decodes it again. The pixel dimensions
     * stay the same, but detail is lost to compression and any alpha is dropped, since JPEG has no
     * alpha channel.
     */
    private Bitmap compressBitmap(Bitmap bm){
        /******这里是压缩bm**********/
        ByteArrayOutputStream baos=new ByteArrayOutputStream();
        bm.compress(Bitmap.CompressFormat.JPEG, 60, baos);
        byte[] b = baos.toByteArray();
        // decodeByteArray returns null if the bytes cannot be decoded, in which case the result
        // carries a null face image instead of failing.
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }
}
