/*
 * Starts an SDK auth request: a signed multipart POST carrying the service code, trace id, device
 * details, the caller's SDK params and an optional notify URL. Its response yields an order id or
 * an error for an SdkAuthCallback. Construction stores everything, may replace the notify URL
 * depending on the host package, and shows a progress dialog on the UI thread, which
 * processResultObject dismisses. Signing follows the same scheme as the OCR task: HMAC-SHA1 with
 * the secret key if present, else with the token, which is then also sent.
 */
package com.belleria.faceu.sdk.common.api;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.dialog.DialogUtils;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkAuthAsyncTask extends ApiServiceAsyncTask {

    public static final String PRO_NOTIFYURL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_notify";
    public static final String TEST_NOTIFYURL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_notify";
    public static final String PRE_NOTIFYURL = "https://pre.sdkhost.example/sdk/faceid/3.0/%s/sdk_notify";
    public static final String DEVELOP_NOTIFYURL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_notify";

    private static final String AUTH_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_auth";
    private static final String NOTIFY_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_notify";

    //按照不同的环境有不同的正式测启动接口
    public static final String PRO_AUTH_URL = "https://prod.sdkhost.example/sdk/faceid/3.0/%s/sdk_auth";
    public static final String TEST_AUTH_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_auth";
    public static final String PRE_AUTH_URL = "https://pre.sdkhost.example/sdk/faceid/3.0/%s/sdk_auth";
    public static final String DEVELOP_AUTH_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_auth";

    protected String mServiceCode;
    protected String mTraceId;
    protected String mNotifyUrl = null;
    protected String mSdkParams;
    /**
     * Optional; when null the response is still logged and the dialog dismissed, but nobody is
     * notified.
     */
    protected SdkAuthCallback mCallback = null;

    /**
     * Unlike the OCR task's constructor, this one performs no argument checks.
     */
    public SdkAuthAsyncTask(Context context,
                            int apiEnv,
                            String appKey,
                            String secretKey,
                            String accessToken,
                            String serviceCode,
                            String traceId,
                            String notifyUrl,
                            String sdkParams,
                            SdkAuthCallback callback) {
        mContext = context;
        mApiEnv = apiEnv;
        mAppKey = appKey;
        mToken = accessToken;
        mSecretKey = secretKey;
        mServiceCode = serviceCode;
        mTraceId = traceId;
        mNotifyUrl = notifyUrl;
        mSdkParams = sdkParams;
        mCallback = callback;

        String app_id= AppUtils.getPackageName(context);
        // For hosts whose package name has this prefix, the caller's notifyUrl is discarded and
        // replaced by the environment's sdk_notify endpoint. Other hosts keep whatever was passed,
        // including null.
        if(app_id.startsWith("com.belleria.faceu")){
            String tmpAppKey = mAppKey ;
            // The app key placed in the notify URL comes from getAppKey() when the caller passed
            // the literal key xxx; otherwise the given key is used.
            if("xxx".equals(mAppKey)){
                tmpAppKey= getAppKey();
            }
            // Same environment mapping as getUrl: unmatched values fall back to production.
            if(mApiEnv == API_ENV_TEST) {
                mNotifyUrl = String.format(TEST_NOTIFYURL, tmpAppKey);
            }else if(mApiEnv == API_ENV_PRE){
                mNotifyUrl = String.format(PRE_NOTIFYURL, tmpAppKey);
            }else if(mApiEnv == API_ENV_DEVELOP){
                mNotifyUrl = String.format(DEVELOP_NOTIFYURL, tmpAppKey);
            }else{
                mNotifyUrl = String.format(PRO_NOTIFYURL, tmpAppKey);
            }

        }
        // The cast requires an Activity. For any other context the ClassCastException is caught
        // and printed, so the task is still built but no dialog appears.
        try{
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DialogUtils.show(mContext, "鉴权中...");
                }
            });
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    String getUrl() {
        // Unmatched environment values use the production URL; with app key k1 the path ends in
        // /3.0/k1/sdk_auth.
        String url = PRO_AUTH_URL;
        if(mApiEnv == API_ENV_TEST) {
            url = TEST_AUTH_URL;
        }else if(mApiEnv == API_ENV_PRE){
            url = PRE_AUTH_URL;
        }else if (mApiEnv == API_ENV_DEVELOP){
            url = DEVELOP_AUTH_URL;
        }
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            JSONObject para = new JSONObject();
            para.put("signature_nonce", getSignatureNonce());
            para.put("service_code", mServiceCode);
            para.put("trace_id", mTraceId);

            // device_info is nested as an object in the signed JSON but sent below as its toString
            // text.
            JSONObject deviceInfo = new JSONObject();
            deviceInfo.put("app_id", AppUtils.getPackageName(mContext));
            deviceInfo.put("app_name", AppUtils.getAppName(mContext));
            deviceInfo.put("platform", ANDROID_PLATFORM);
            deviceInfo.put("manufacturer", Build.MANUFACTURER);
            deviceInfo.put("os_version", Build.VERSION.RELEASE);
            deviceInfo.put("device_name", Build.MODEL);
            deviceInfo.put("sdk_version", "v4.1-20190403.001");
            para.put("device_info", deviceInfo);
            // sdk_params is passed through as the caller's string, unparsed.
            para.put("sdk_params", mSdkParams);

            if(TextUtils.isEmpty(mSecretKey)) {
                para.put("token", mToken);
            }

            // A null or empty notify URL is left out of both the signed JSON and the form, so the
            // signed and sent field sets stay identical.
            boolean hasNotifyUrl = !(mNotifyUrl == null || mNotifyUrl.isEmpty());
            if (hasNotifyUrl) {
                para.put("notify_url", mNotifyUrl);
            }

            final String stringToSign = HmacSHA1Signer.composeStringToSign(para, "POST");
            // The secret key signs when non-empty; otherwise the token is the key, which is why
            // token mode also adds the token to para above.
            String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

            Part[] parts = null;

            // Four part sets cover the two signing modes, each with the notify URL present or
            // absent. Each set mirrors the keys put in para, with token only in token mode and
            // notify_url only when present.
            if(TextUtils.isEmpty(mSecretKey))
            {
                if (hasNotifyUrl) {
                    parts = new Part[]{
                            new StringPart("signature", signature, "utf-8"),
                            new StringPart("signature_nonce", para.getString("signature_nonce"), "utf-8"),
                            new StringPart("service_code", mServiceCode, "utf-8"),
                            new StringPart("trace_id", mTraceId, "utf-8"),
                            new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                            new StringPart("sdk_params", mSdkParams, "utf-8"),
                            new StringPart("token", mToken, "utf-8"),
                            new StringPart("notify_url", mNotifyUrl, "utf-8"),
                    };
                } else {
                    parts = new Part[]{
                            new StringPart("signature", signature, "utf-8"),
                            new StringPart("signature_nonce", para.getString("signature_nonce"), "utf-8"),
                            new StringPart("service_code", mServiceCode, "utf-8"),
                            new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                            new StringPart("sdk_params", mSdkParams, "utf-8"),
                            new StringPart("token", mToken, "utf-8"),
                            new StringPart("trace_id", mTraceId, "utf-8")
                    };
                }
            }
            else
            {
                if(hasNotifyUrl)
                {
                    parts = new Part[]{
                            new StringPart("signature", signature, "utf-8"),
                            new StringPart("signature_nonce", para.getString("signature_nonce"), "utf-8"),
                            new StringPart("service_code", mServiceCode, "utf-8"),
                            new StringPart("trace_id", mTraceId, "utf-8"),
                            new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                            new StringPart("sdk_params", mSdkParams, "utf-8"),
                            new StringPart("notify_url", mNotifyUrl, "utf-8")
                    };
                }
                else
                {
                    parts = new Part[]{
                            new StringPart("signature", signature, "utf-8"),
                            new StringPart("signature_nonce", para.getString("signature_nonce"), "utf-8"),
                            new StringPart("service_code", mServiceCode, "utf-8"),
                            new StringPart("device_info", deviceInfo.toString(), "utf-8"),
                            new StringPart("sdk_params", mSdkParams, "utf-8"),
                            new StringPart("trace_id", mTraceId, "utf-8")
                    };
                }
            }

            return parts;
        } catch (JSONException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
        }

        // Reached only after a caught JSON or encoding error, which is logged; the caller then
        // gets no parts.
        return null;
    }

    /**
     * Dismisses the progress dialog first, then reports to the callback. A true success value
     * passes data.order_id to notifyAuthSuccess; otherwise error_code and message are forwarded
     * when both exist, else the UNKNOWN_ERROR code and message are used.
     */
    @Override
    void processResultObject(JSONObject resultObject) {
        ZQLog.i("SdkAuthAsyncTask", resultObject.toString());
        DialogUtils.dismiss();
        try {
            if (mCallback != null) {
                if (resultObject.getBoolean("success")) {
                    JSONObject data = resultObject.getJSONObject("data");
                    mCallback.notifyAuthSuccess(data.getString("order_id"));
                } else {
                    if (resultObject.has("error_code") && resultObject.has("message")) {
                        mCallback.notifyAuthFail(resultObject.getString("error_code"), resultObject.getString("message"));
                    }
                    else {
                        mCallback.notifyAuthFail(ApiErrorCode.UNKNOWN_ERROR.getCode(), ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
                    }
                }
            }
        } catch (JSONException e) {
            ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
            // A missing or mistyped field, such as success or data.order_id, lands here. The
            // method then re-runs on the object from createSystemErrorResultObject, which passes
            // through the same checks.
            processResultObject(createSystemErrorResultObject());
        }
    }
}
