/*
 * Builds a signed multipart request that uploads ID card images for detection or OCR of one card
 * side, then turns the JSON reply into calls on an IdCardOcrCallback. The constructor stores the
 * credentials and the IdCardOcrRequest in fields of ApiServiceAsyncTask. getUrl picks an endpoint
 * by environment and puts the app key into it. getParam signs the text fields with HmacSHA1Signer
 * and packs them with the images into Parts. processResultObject uses
 * IdCardOcrRequest.parseCommands on the request's command string to choose which success or
 * failure notification the callback receives.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class IDCardOcrAsyncTask extends ApiServiceAsyncTask {
    /**
     * Endpoint templates: the %s is replaced by the app key in getUrl.
     */
    public static final String PRE_OCR_URL = "https://staging.sdkhost.example/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String TEST_OCR_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String PRO_OCR_URL = "https://api.sdkhost.example/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String DEVELOP_OCR_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    private static final String OCR_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    /**
     * Receives the outcome; when null, processResultObject only logs the reply.
     */
    protected IdCardOcrCallback mCallback = null;

    /**
     * Supplies the signed fields and images; the constructor calls its toString, so it must be
     * non-null at construction.
     */
    protected IdCardOcrRequest mIdCardOcrRequest = null;

    public IDCardOcrAsyncTask(Context context, // 上下文
                              int apiEnv, // 调用环境
                              String appKey, // 应用Key
                              String secretKey, //应用key
                              String token,  //临时AppKey
                              IdCardOcrRequest idCardOcrRequest, // 请求内容
                              IdCardOcrCallback callback) { //结果回调
        // These credential and environment fields are declared in ApiServiceAsyncTask and are read
        // later by getUrl and getParam.
        this.mContext = context;
        this.mAppKey = appKey;
        this.mToken = token;
        this.mSecretKey = secretKey;
        this.mApiEnv = apiEnv;

        mIdCardOcrRequest = idCardOcrRequest;
        ZQLog.d("IDCardOcrAsyncTask", mIdCardOcrRequest.toString());
        mCallback = callback;
    }


    @Override
    String getUrl() {
        // Any apiEnv that matches none of the three constants below falls back to the production
        // template.
        String baseUrl = PRO_OCR_URL;

        if (mApiEnv == API_ENV_TEST) {
            baseUrl = TEST_OCR_URL;
        } else if (mApiEnv == API_ENV_PRE) {
            baseUrl = PRE_OCR_URL;
        } else if (mApiEnv == API_ENV_DEVELOP) {
            baseUrl = DEVELOP_OCR_URL;
        }
        // For example, appKey "k1" gives ".../sdk/faceid/3.0/k1/sdk_id_card_ocr" on the chosen
        // host.
        return String.format(baseUrl, mAppKey);
    }

    @Override
        // 只需要生成好本地结构化请求就可以了
    Part[] getParam() {
        try {
            if (mIdCardOcrRequest != null) {
                // Holds only the text fields that are signed; the image parts are sent but never
                // enter the signature.
                JSONObject postParams = new JSONObject();
                // The nonce is fetched once, so the value inside the signature and the
                // signature_nonce part are the same.
                String signature_nonce = getSignatureNonce();
                postParams.put("signature_nonce", signature_nonce);
                postParams.put("order_id", mIdCardOcrRequest.orderId);
                postParams.put("command", mIdCardOcrRequest.commands);
                postParams.put("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0");
                // In token mode (no secret key) the token joins the signed fields and is also sent
                // as a part.
                if (TextUtils.isEmpty(mSecretKey)) {
                    postParams.put("token", mToken);
                }
                // The HMAC key is the secret key when one is set, otherwise the token, matching
                // the token-mode branches below.
                String signature = HmacSHA1Signer.signString(
                        HmacSHA1Signer.composeStringToSign(postParams, "POST"),
                        TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);
                // The side flag alone decides the images: front sends front_image plus
                // front_face_image, back sends only back_image.
                if (mIdCardOcrRequest.isFront) {
                    if (TextUtils.isEmpty(mSecretKey)) {
                        // Token mode adds a UTF-8 token part; each file part is named with the
                        // current time in milliseconds plus ".jpg".
                        return new Part[]{new StringPart("order_id", mIdCardOcrRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mIdCardOcrRequest.commands),
                                new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
                                new StringPart("token", mToken, "utf-8"),
                                new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))),
                                new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage))),
                        };
                    } else {
                        // Secret-key mode sends the same fields without the token part.
                        return new Part[]{new StringPart("order_id", mIdCardOcrRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mIdCardOcrRequest.commands),
                                new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
                                new FilePart("front_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.frontImage))),
                                new FilePart("front_face_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.faceImage))),
                        };
                    }

                } else {
                    // Back side, token mode: same text fields plus the token and the back image.
                    if (TextUtils.isEmpty(mSecretKey)) {
                        return new Part[]{new StringPart("order_id", mIdCardOcrRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mIdCardOcrRequest.commands),
                                new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
                                new StringPart("token", mToken, "utf-8"),
                                new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))),
                        };
                    } else {
                        return new Part[]{new StringPart("order_id", mIdCardOcrRequest.orderId),
                                new StringPart("signature", signature),
                                new StringPart("signature_nonce", postParams.getString("signature_nonce")),
                                new StringPart("command", mIdCardOcrRequest.commands),
                                new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
                                new FilePart("back_image", new ByteArrayPartSource(System.currentTimeMillis() + ".jpg", getBytesByBitmap(mIdCardOcrRequest.backImage))),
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
        // Reached on a caught failure or when no request is set.
        return null;
    }

    @Override
    void processResultObject(JSONObject resultObject) {
        // The raw reply is logged before any check, even if nothing is dispatched.
        ZQLog.i("IDCardOcrAsyncTask", resultObject.toString());

        try {
            // Without a callback or request there is no one to notify and no command to map, so
            // the reply is dropped.
            if (mCallback == null || mIdCardOcrRequest == null) {
                return;
            }
            // For example, "id_card_front_detect, id_card_front_ocr" maps to FRONT_OCR (2),
            // because parseCommands tests OCR commands before detect commands.
            int requestType = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
            // A reply without "success" throws JSONException and goes to the catch below.
            if (resultObject.getBoolean("success")) {
                switch (requestType) {
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
                        mCallback.notifyDetectFrontSuccess(mIdCardOcrRequest.orderId);
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:
                        // Only the OCR types parse the "data" object; the detect types pass just
                        // the order id.
                        mCallback.notifyRecognizeFrontSuccess(mIdCardOcrRequest.orderId, IDCardFrontInfo.fromJson(resultObject.getJSONObject("data")));
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
                        mCallback.notifyDetectBackSuccess(mIdCardOcrRequest.orderId);
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:
                        mCallback.notifyRecognizeBackSuccess(mIdCardOcrRequest.orderId, IDCardBackInfo.fromJson(resultObject.getJSONObject("data")));
                    default:
                        break;
                }
            } else {
                // Failure replies must carry "error_code" and "message" as strings, or the catch
                // below takes over.
                switch (requestType) {
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
                        mCallback.notifyDetectFrontFail(mIdCardOcrRequest.orderId, resultObject.getString("error_code"), resultObject.getString("message"));
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:
                        mCallback.notifyRecognizeFrontFail(mIdCardOcrRequest.orderId, resultObject.getString("error_code"), resultObject.getString("message"));
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
                        mCallback.notifyDetectBackFail(mIdCardOcrRequest.orderId, resultObject.getString("error_code"), resultObject.getString("message"));
                        break;
                    case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:
                        mCallback.notifyRecognizeBackFail(mIdCardOcrRequest.orderId, resultObject.getString("error_code"), resultObject.getString("message"));
                        break;
                    // Type 0, meaning no known command in the string, produces no callback.
                    default:
                        break;
                }
            }
        } catch (JSONException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            // Dispatch runs again with the base class's system error object, so the callback can
            // still get a failure when the reply was malformed.
            processResultObject(createSystemErrorResultObject());
        }
    }
}
