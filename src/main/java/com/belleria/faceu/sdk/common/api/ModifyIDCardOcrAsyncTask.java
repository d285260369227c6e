/*
 * Builds a signed multipart POST that submits user-edited ID card OCR data for an order, then
 * hands control back to the card info screen. The constructor validates and stores the credentials
 * and the request, getUrl picks the endpoint for the configured environment, and getParam builds
 * the form fields. The fields are signed with HMAC-SHA1 using the secret key when one is given,
 * otherwise the token, and in that case the token is also sent as an extra field.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.ui.ZQCardInfoActivity;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyIDCardOcrAsyncTask extends ApiServiceAsyncTask {
    private static final String OCR_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_id_card_ocr";

    //按照不同的环境有不同的正式测启动接口
    public static final String PRO_OCR_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String TEST_OCR_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String PRE_OCR_URL = "https://pre.sdkhost.example/sdk/faceid/3.0/%s/sdk_id_card_ocr";
    public static final String DEVELOP_OCR_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_id_card_ocr";

    protected IdCardOcrRequest mIdCardOcrRequest = null;

    public ModifyIDCardOcrAsyncTask(Context context,
                                    int apiEnv,
                                    final String appKey,
                                    final String secretKey,
                                    final String token,
                                    IdCardOcrRequest idCardOcrRequest) throws Exception {
        // Throws a plain Exception before any field is set if the environment is outside
        // API_ENV_TEST..API_ENV_DEVELOP, the app key is null or empty, neither a secret key nor a
        // token is given, or the request is null.
        if (apiEnv < API_ENV_TEST || apiEnv > API_ENV_DEVELOP
                || appKey == null || appKey.isEmpty() || (TextUtils.isEmpty(secretKey) && TextUtils.isEmpty(token))
                || idCardOcrRequest == null) {
            throw new Exception("参数错误");
        }

        mContext = context;
        mAppKey = appKey;
        mToken = token;
        mSecretKey = secretKey;
        mApiEnv = apiEnv;
        mIdCardOcrRequest = idCardOcrRequest;

        ZQLog.d("IDCardOcrAsyncTask", mIdCardOcrRequest.toString());
    }

    @Override
    String getUrl() {
        // Any environment that is not test, pre or develop falls through to the production URL.
        // The app key fills the %s, so key k1 yields a path ending in /3.0/k1/sdk_id_card_ocr.
        String url = ModifyIDCardOcrAsyncTask.PRO_OCR_URL;
        if(mApiEnv == API_ENV_TEST) {
            url = ModifyIDCardOcrAsyncTask.TEST_OCR_URL;
        }else if(mApiEnv == API_ENV_PRE){
            url = ModifyIDCardOcrAsyncTask.PRE_OCR_URL;
        }else if(mApiEnv == API_ENV_DEVELOP){
            url = ModifyIDCardOcrAsyncTask.DEVELOP_OCR_URL;
        }
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        Part[] parts = null;
        try {
            if (mIdCardOcrRequest != null) {
                // para exists only to compute the signature. It holds the same keys and values as
                // the form parts built below, so the sent fields must stay in step with the signed
                // ones.
                JSONObject para = new JSONObject();
                para.put("signature_nonce", getSignatureNonce());
                para.put("order_id", mIdCardOcrRequest.orderId);
                para.put("command", mIdCardOcrRequest.commands);
                para.put("modify_info", mIdCardOcrRequest.getModifyInfo());
                // The flag is sent as text: true becomes 1 and false becomes 0.
                para.put("is_last_step", mIdCardOcrRequest.isLastStep?"1":"0");

                // Token mode: with no secret key, the token is both signed over and used as the
                // signing key.
                if(TextUtils.isEmpty(mSecretKey)) {
                    para.put("token", mToken);
                }

                final String stringToSign = HmacSHA1Signer.composeStringToSign(para, "POST");
                String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

                if(TextUtils.isEmpty(mSecretKey))
                {
                    parts = new Part[]{
                            new StringPart("order_id", mIdCardOcrRequest.orderId),
                            new StringPart("signature", signature),
                            new StringPart("signature_nonce", para.getString("signature_nonce")),
                            new StringPart("command", mIdCardOcrRequest.commands),
                            new StringPart("modify_info", mIdCardOcrRequest.getModifyInfo(), "utf-8"),
                            new StringPart("is_last_step", mIdCardOcrRequest.isLastStep?"1":"0"),
                            new StringPart("token", mToken, "utf-8")
                    };
                }
                else
                {
                    parts = new Part[]{
                            new StringPart("order_id", mIdCardOcrRequest.orderId),
                            new StringPart("signature", signature),
                            new StringPart("signature_nonce", para.getString("signature_nonce")),
                            new StringPart("command", mIdCardOcrRequest.commands),
                            new StringPart("modify_info", mIdCardOcrRequest.getModifyInfo(), "utf-8"),
                            new StringPart("is_last_step", mIdCardOcrRequest.isLastStep?"1":"0")
                    };
                }
            }
        }
        catch (JSONException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        }
        catch (UnsupportedEncodingException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        }

        // Null when the request is null, or when a JSON or encoding error was caught and logged.
        return parts;
    }

    /**
     * Logs the response and calls afterPostModify on the context without checking any success
     * flag, so the context passed in must be a ZQCardInfoActivity or the cast throws
     * ClassCastException.
     */
    @Override
    void processResultObject(JSONObject resultObject) {
        ZQLog.i("IDCardOcrAsyncTask", resultObject.toString());
        ((ZQCardInfoActivity)mContext).afterPostModify();
    }
}
