/*
 * Reports the close of an order to the sdk_close endpoint, sending device details, the recorded
 * track events and a signature, and only logs the reply. The constructor captures credentials,
 * environment, order and events. getUrl and getParam read them on the background thread after
 * doMyBusiness may have replaced the keys. Whether the secret key is empty decides the signing
 * mode: with a secret key it signs with that key; without one it signs with the token and also
 * sends the token.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.UnsupportedEncodingException;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BusinessCloseAsyncTask extends ApiServiceAsyncTask {

    // 测试环境交易关闭Url
    public static final String TEST_CLOSE_URL = TEST_ENV_URL_PREFIX + "/sdk/faceid/3.0/%s/sdk_close";
    // 预生产环境交易关闭Url
    public static final String PRE_CLOSE_URL = PRE_ENV_URL_PREFIX + "/sdk/faceid/3.0/%s/sdk_close";
    // 生产环境交易关闭Url
    public static final String PRO_CLOSE_URL = PRO_ENV_URL_PREFIX + "/sdk/faceid/3.0/%s/sdk_close";
    // 开发环境交易关闭Url
    public static final String DEVELOP_CLOSE_URL = DEVELOP_ENV_URL_PREFIX + "/sdk/faceid/3.0/%s/sdk_close";


    private final static String CLOSE_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_close";
    private String mOrderId, mServiceCode;
    /**
     * Kept by reference as passed. A null or empty list sends an empty JSON array.
     */
    private final List<TrackEventBean> mTrackEventBeanList;


    @Override
    String getUrl() {
        // Production is the fallback for any mApiEnv other than test, pre or develop, for example
        // 0.
        String url = PRO_CLOSE_URL;
        if (mApiEnv == ApiServiceAsyncTask.API_ENV_TEST) {
            url = TEST_CLOSE_URL;
        } else if (mApiEnv == ApiServiceAsyncTask.API_ENV_PRE) {
            url = PRE_CLOSE_URL;
        } else if (mApiEnv == ApiServiceAsyncTask.API_ENV_DEVELOP) {
            url = DEVELOP_CLOSE_URL;
        }
        // The app key fills the %s path segment, so app key abc gives
        // /sdk/faceid/3.0/abc/sdk_close under the chosen prefix. This runs after doMyBusiness, so
        // a swapped key is the one used.
        return String.format(url, mAppKey);
    }

    @Override
    Part[] getParam() {
        try {
            JSONObject deviceInfoObj = new JSONObject();
            deviceInfoObj.put("platform", ANDROID_PLATFORM);
            deviceInfoObj.put("manufacturer", Build.MANUFACTURER);
            deviceInfoObj.put("os_version", android.os.Build.VERSION.RELEASE);
            deviceInfoObj.put("device_name", Build.MODEL);
            deviceInfoObj.put("sdk_version", "v4.1-20190403.001");
            deviceInfoObj.put("app_name", AppUtils.getAppName(mContext));
            deviceInfoObj.put("app_id", AppUtils.getPackageName(mContext));

            // device_info and track_events travel as JSON strings inside form fields, and those
            // same strings are signed, so they must not be rebuilt between signing and sending.
            String deviceInfo = deviceInfoObj.toString();

            JSONArray trackEventsArray = new JSONArray();
            if (mTrackEventBeanList != null && mTrackEventBeanList.size() > 0) {
                // index starts at -1 and is incremented first, so events land at positions 0, 1, 2
                // in list order.
                int index = -1;
                for (TrackEventBean trackEventBean : mTrackEventBeanList) {
                    index++;
                    JSONObject trackEventsObject = new JSONObject();
                    trackEventsObject.put("event_name", trackEventBean.getEvent_name());
                    trackEventsObject.put("event_start_time", trackEventBean.getEvent_start_time());
                    trackEventsObject.put("event_end_time", trackEventBean.getEvent_end_time());
                    trackEventsObject.put("event_status", trackEventBean.getEvent_status());
                    trackEventsObject.put("event_error_code", trackEventBean.getEvent_error_code());
                    trackEventsObject.put("event_error_message", trackEventBean.getEvent_error_message());

                    trackEventsArray.put(index, trackEventsObject);
                }
            }
            String trackEvents = trackEventsArray.toString();

            JSONObject signatureParams = new JSONObject();
            signatureParams.put("signature_nonce", getSignatureNonce());
            signatureParams.put("order_id", mOrderId);
            signatureParams.put("device_info", deviceInfo);
            signatureParams.put("service_code", mServiceCode);
            signatureParams.put("track_events", trackEvents);
            // With no secret key the token joins the signed params, keeping the signed set equal
            // to the sent fields other than signature.
            if (TextUtils.isEmpty(mSecretKey)) {
                signatureParams.put("token", mToken);
            }

            // The nonce is read back from signatureParams below so the signed and sent nonce are
            // the same value. Calling getSignatureNonce again would break the signature.
            String stringToSign = HmacSHA1Signer.composeStringToSign(signatureParams, "POST");
            // The key choice mirrors the token rule above: an empty or null secret key signs with
            // mToken.
            String signature = HmacSHA1Signer.signString(stringToSign, TextUtils.isEmpty(mSecretKey) ? mToken : mSecretKey);

            return TextUtils.isEmpty(mSecretKey) ? new Part[]{
                    new StringPart("order_id", mOrderId, "utf-8"),
                    new StringPart("device_info", deviceInfo, "utf-8"),
                    new StringPart("service_code", mServiceCode, "utf-8"),
                    new StringPart("track_events", trackEvents, "utf-8"),
                    new StringPart("signature", signature, "utf-8"),
                    new StringPart("token", mToken, "utf-8"),
                    new StringPart("signature_nonce", signatureParams.getString("signature_nonce"), "utf-8"),
            } : new Part[]{
                    new StringPart("order_id", mOrderId, "utf-8"),
                    new StringPart("device_info", deviceInfo, "utf-8"),
                    new StringPart("service_code", mServiceCode, "utf-8"),
                    new StringPart("track_events", trackEvents, "utf-8"),
                    new StringPart("signature", signature, "utf-8"),
                    new StringPart("signature_nonce", signatureParams.getString("signature_nonce"), "utf-8"),
            };
        } catch (JSONException e) {
            ZQLog.e(tag, e.getMessage(), e);
        } catch (UnsupportedEncodingException e) {
            ZQLog.e(tag, e.getMessage(), e);
        }

        // Reached only after a JSON or encoding failure. The null makes doInBackground report
        // UNKNOWN_ERROR.
        return null;
    }

    @Override
    void processResultObject(JSONObject resultObject) {
        // The close reply, including error objects, is only logged at info level; callers get no
        // result from this task.
        ZQLog.i("BusinessCloseAsyncTask", resultObject.toString());
    }

    public BusinessCloseAsyncTask(Context context, int apiEnv, String appKey, String secretKey, String token, String orderId, String serviceCode, List<TrackEventBean> trackEventBeanList) {
        mContext = context;
        mAppKey = appKey;
        mToken = token;
        mSecretKey = secretKey;
        mApiEnv = apiEnv;
        mOrderId = orderId;
        mServiceCode = serviceCode;
        mTrackEventBeanList = trackEventBeanList;
    }


}
