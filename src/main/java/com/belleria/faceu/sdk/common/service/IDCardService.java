/*
 * Checks the account settings, runs the card detection or recognition request as an
 * IDCardOcrAsyncTask, and receives the outcome through IdCardOcrCallback. On success for either
 * side, it adds the order's stored images to the info, tells the engine callback, then tells the
 * ZQOcrActivity that started the request. Failures go only to that activity, and an expired order
 * goes to its timeout handler instead. invokeIDCardOcrAsyncTask must run before any result
 * arrives, since it sets the context that every handler casts.
 */
package com.belleria.faceu.sdk.common.service;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiErrorCode;
import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.api.IDCardOcrAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrCallback;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

/**
 * 身份证检测/识别服务：调用接口，把结果交给引擎回调和采集页面
 */
public class IDCardService implements IdCardOcrCallback {
    private String TAG = IDCardService.class.getSimpleName();

    protected Context mContext;
    ZQEngineCallback zqEngineCallback;
    String appKey;
    String secretKey;
    String token;
    int runEnv;
    IdCardOcrRequest idCardOcrRequest;

    /**
     * Requires a callback, a runEnv between API_ENV_TEST and API_ENV_DEVELOP inclusive, a
     * non-empty appKey and an idCardOcrRequest. It also needs at least one of secretKey or token,
     * so a token with an empty secretKey passes.
     */
    public IDCardService(ZQEngineCallback zqEngineCallback, int runEnv, String appKey, String secretKey, String token, IdCardOcrRequest idCardOcrRequest) throws Exception {
        if (zqEngineCallback == null
                || runEnv < ApiServiceAsyncTask.API_ENV_TEST || runEnv > ApiServiceAsyncTask.API_ENV_DEVELOP
                || appKey == null || appKey.isEmpty()
                || (TextUtils.isEmpty(secretKey) && TextUtils.isEmpty(token))
                || idCardOcrRequest == null)
            throw new Exception("参数错误");
        this.zqEngineCallback = zqEngineCallback;
        this.runEnv = runEnv;
        this.appKey = appKey;
        this.secretKey = secretKey;
        this.token = token;
        this.idCardOcrRequest = idCardOcrRequest;
    }

    public void invokeIDCardOcrAsyncTask(Context context) {
        // Kept for the result handlers, which cast it to ZQOcrActivity. With any other Context the
        // cast throws and is only logged. On success that happens after the engine callback was
        // already told.
        mContext = context;
        IDCardOcrAsyncTask idCardOcrAsyncTask = new IDCardOcrAsyncTask(context, this.runEnv, this.appKey, this.secretKey, this.token, idCardOcrRequest, this);
        idCardOcrAsyncTask.execute();
    }

    @Override
    public void notifyDetectFrontSuccess(String orderId) {
        // Detection alone returns no fields, so an empty IDCardFrontInfo carries just the images.
        frontSuccess(orderId, new IDCardFrontInfo());
    }

    @Override
    public void notifyRecognizeFrontSuccess(String orderId, IDCardFrontInfo idCardFrontInfo) {
        frontSuccess(orderId, idCardFrontInfo);
    }

    @Override
    public void notifyDetectBackSuccess(String orderId) {
        backSuccess(orderId, new IDCardBackInfo());
    }

    @Override
    public void notifyRecognizeBackSuccess(String orderId, IDCardBackInfo idCardBackInfo) {
        backSuccess(orderId, idCardBackInfo);
    }

    @Override
    public void notifyDetectFrontFail(String orderId, String errorCode, String message) {
        fail(true, errorCode, message);
    }

    @Override
    public void notifyDetectBackFail(String orderId, String errorCode, String message) {
        fail(false, errorCode, message);
    }

    @Override
    public void notifyRecognizeFrontFail(String orderId, String errorCode, String message) {
        fail(true, errorCode, message);
    }

    @Override
    public void notifyRecognizeBackFail(String orderId, String errorCode, String message) {
        fail(false, errorCode, message);
    }

    private void frontSuccess(String orderId, IDCardFrontInfo idCardFrontInfo) {
        try {
            // Card and face images are taken from the BitmapInstance for this order id.
            idCardFrontInfo.setCardImage(BitmapInstance.getInstance(orderId).getFrontBitmap());
            idCardFrontInfo.setFaceImage(BitmapInstance.getInstance(orderId).getFaceBitmap());
            // The engine callback is told first, then the activity. If either throws, the
            // exception is only logged and whatever follows is skipped.
            zqEngineCallback.notifyIDCardFrontResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId, idCardFrontInfo);
            ((ZQOcrActivity) mContext).afterIdCardServiceFront(idCardFrontInfo, true, "", "");
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }

    private void backSuccess(String orderId, IDCardBackInfo idCardBackInfo) {
        try {
            idCardBackInfo.setCardImage(BitmapInstance.getInstance(orderId).getBackBitmap());
            zqEngineCallback.notifyIDCardBackResult(ErrorCode.SUCCESS.getCode(),
                    ErrorCode.SUCCESS.getErrorDesp(),
                    ErrorCode.SUCCESS.getErrorDetail(),
                    orderId, idCardBackInfo);
            ((ZQOcrActivity) mContext).afterIdCardServiceBack(idCardBackInfo, true, "", "");
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }

    private void fail(boolean isFront, String errorCode, String message) {
        try {
            // A null errorCode throws here and is only logged. A network error shows a toast and
            // then continues as an ordinary failure below.
            if (errorCode.equals(ApiErrorCode.NET_ERROR.getCode())) {
                Toast.makeText(mContext, "网络异常，请确认您的网络", Toast.LENGTH_SHORT).show();
            }
            // An expired order goes only to notifyUserTimeout, flagged as OCR and not successful,
            // and skips the per-side failure handler.
            if (errorCode.equals(ApiErrorCode.EXPIRED_ORDER_ID.getCode())) {
                ((ZQOcrActivity) mContext).notifyUserTimeout(true, isFront, false, errorCode);
                return;
            }
            // Failures reach only the activity, with null info; the engine callback is not told.
            if (isFront) {
                ((ZQOcrActivity) mContext).afterIdCardServiceFront(null, false, errorCode, message);
            } else {
                ((ZQOcrActivity) mContext).afterIdCardServiceBack(null, false, errorCode, message);
            }
        } catch (Exception e) {
            ZQLog.w(TAG, e.getMessage(), e);
        }
    }
}
