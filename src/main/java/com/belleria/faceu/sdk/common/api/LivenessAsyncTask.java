/*
 * Builds a signed multipart liveness request from a LivenessRequest and reports the JSON reply
 * through a LivenessCallback. The constructor stores the credentials and the request in fields of
 * ApiServiceAsyncTask. getUrl chooses the endpoint by environment. getParam signs the text fields
 * with HmacSHA1Signer and attaches the liveness image, plus a face image when the request has one.
 * processResultObject uses that same face-image check to choose which notifyLivenessSuccess
 * overload it calls.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class LivenessAsyncTask extends ApiServiceAsyncTask {
    /**
     * Endpoint templates whose %s is filled with the app key in getUrl.
     */
    public static final String PRE_LIVENESS_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_liveness";
    public static final String TEST_LIVENESS_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_liveness";
    public static final String PRO_LIVENESS_URL = "https://api.sdkhost.example/sdk/faceid/3.0/%s/sdk_liveness";
    public static final String DEVELOP_LIVENESS_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_liveness";
    private static final String LIVENESS_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_liveness";
    /**
     * Must be non-null when constructed, because the constructor logs its toString.
     */
    LivenessRequest mLivenessRequest = null;
    LivenessCallback mCallback = null;

    public LivenessAsyncTask(Context context, // 上下文
                             int apiEnv, // 调用环境
                             String appKey, // 应用Key
                             String secretKey, //应用key
                             String token, //临时AppKey
                             LivenessRequest livenessRequest, // 请求内容
                             LivenessCallback callback) { //结果回调
        this.mContext = context;
        this.mApiEnv = apiEnv;
        this.mAppKey = appKey;
        this.mSecretKey = secretKey;
        this.mToken = token;

        mLivenessRequest = livenessRequest;
        ZQLog.d("LivenessAsyncTask", mLivenessRequest.toString());
        mCallback = callback;
    }


    @Override
    String getUrl() {
        // Environments other than test, pre and develop use the production template.
        String baseUrl = PRO_LIVENESS_URL;
        if (mApiEnv == API_ENV_TEST) {
            baseUrl = TEST_LIVENESS_URL;
        } else if (mApiEnv == API_ENV_PRE) {
            baseUrl = PRE_LIVENESS_URL;
        } else if (mApiEnv == API_ENV_DEVELOP) {
            baseUrl = DEVELOP_LIVENESS_URL;
        }
        // For example, appKey "k1" gives ".../sdk/faceid/3.0/k1/sdk_liveness".
        return String.format(baseUrl, mAppKey);
    }

    @Override
        // 只需要生成好本地结构化请求就可以了
    Part[] getParam() {
        try {
            if (mLivenessRequest != null) {
                // Only these text fields are signed; the image bytes are not part of the
                // signature.
                JSONObject postParams = new JSONObject();
                // One nonce serves both the signature and the signature_nonce part, so the two
                // agree.
                String signature_nonce = getSignatureNonce();
                postParams.put("signature_nonce", signature_nonce);
                postParams.put("order_id", mLivenessRequest.orderId);
                postParams.put("command", mLivenessRequest.commands);
                postParams.put("is_last_step", mLivenessRequest.isLastStep ? "1" : "0");
                // Without a secret key, the token is signed, sent as a part and used as the HMAC
                // key.
                if (TextUtils.isEmpty(mSecretKey)) {
                    postParams.put("token", mToken);
                }
                // A face image turns on comparison: face_image_type is added to the signed fields
                // and sent, and a face_image part follows the live image.
                if (mLivenessRequest.faceImage != null) {
                    postParams.put("face_image_type", mLivenessRequest.faceImageType);
                    // Signing follows the face_image_type insertion, so that field is covered by
                    // the signature.
                    String signature = HmacSHA1Signer.signString(
                            HmacSHA1Signer.composeStringToSign(postParams, "POST"),
                            TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);
                    if (TextUtils.isEmpty(mSecretKey)) {
                        // Token mode includes the UTF-8 token part; each file is named with the
                        // current time in milliseconds plus ".jpg".
                        return new Part[]{new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
                                new StringPart("face_image_type", String.valueOf(mLivenessRequest.faceImageType)),
                                new StringPart("token", mToken, "utf-8"),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
                                new FilePart("face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.faceImage))),
                        };
                    } else {
                        // Secret-key mode sends the same parts without the token.
                        return new Part[]{new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
                                new StringPart("face_image_type", String.valueOf(mLivenessRequest.faceImageType)),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
                                new FilePart("face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.faceImage))),
                        };
                    }

                } else {
                    // No face image, so the signature covers only the base fields and the optional
                    // token.
                    String signature = HmacSHA1Signer.signString(
                            HmacSHA1Signer.composeStringToSign(postParams, "POST"),
                            TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);
                    if (TextUtils.isEmpty(mSecretKey)) {
                        // Only live_image is uploaded when there is no face image to compare.
                        return new Part[]{new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
                                new StringPart("token", mToken, "utf-8"),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
                        };
                    } else {
                        return new Part[]{new StringPart("order_id", mLivenessRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mLivenessRequest.commands),
                                new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
                                new FilePart("live_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mLivenessRequest.livenessImage))),
                        };
                    }

                }
            }
        } catch (JSONException e) {
            // A JSON or encoding failure is logged and falls through to return null.
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        }
        // Also the result when no request is set.
        return null;
    }

    @Override
    void processResultObject(JSONObject resultObject) {
        ZQLog.e("LivenessAsyncTask", resultObject.toString());
        // Without a request or callback the reply is dropped after logging.
        if (mLivenessRequest == null || mCallback == null) {
            return;
        }
        // Stays "" when the reply has no feature, so callbacks always receive a non-null string.
        String live_image_feature = "";
        try {
            // This inner try swallows a missing "data" or "live_image_feature", so the feature
            // alone never fails the reply.
            try {
                live_image_feature = resultObject.getJSONObject("data").getString("live_image_feature");
            } catch (JSONException e) {
            }
            if (resultObject.getBoolean("success")) {
                // With no face image there is no similarity, so the overload ending in an int code
                // is called with 0. Otherwise the four-string overload passes similarity and
                // feature.
                if (mLivenessRequest.faceImage == null) {
                    mCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
                            resultObject.getJSONObject("data").getString("liveness_score"),
                            live_image_feature, 0);
                } else {
                    mCallback.notifyLivenessSuccess(mLivenessRequest.orderId, //请求中的order_id，用于识别
                            resultObject.getJSONObject("data").getString("liveness_score"), // 活体分数
                            resultObject.getJSONObject("data").getString("similarity"), // 相似度计算的分数
                            live_image_feature //人脸相似度计算的特征值
                    );
                }
            } else {
                // Failure replies must supply "error_code" and "message" as strings.
                mCallback.notifyLivenessFail(mLivenessRequest.orderId, //请求中的order_id，用于识别
                        resultObject.getString("error_code"), resultObject.getString("message"));
            }
        } catch (JSONException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            // Dispatch runs again with the base class's system error object, so the callback can
            // still be notified of a malformed reply.
            processResultObject(createSystemErrorResultObject());
        }
    }
}
