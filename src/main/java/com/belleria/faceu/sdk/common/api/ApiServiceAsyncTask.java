/*
 * Runs one multipart HTTP POST to the SDK service on a background thread and hands the parsed JSON
 * reply to a subclass. A subclass supplies getUrl, getParam and processResultObject.
 * doInBackground calls doMyBusiness first, so key changes made there are visible to getUrl and
 * getParam; it then posts the parts and turns the reply or any failure into a JSONObject. Failures
 * never escape as exceptions: they become objects with success false plus an ApiErrorCode code and
 * message. onPostExecute or onCancelled then passes that object to processResultObject on the main
 * thread.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.android.internal.http.multipart.MultipartEntity;
import com.android.internal.http.multipart.Part;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.io.ByteArrayOutputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class ApiServiceAsyncTask extends AsyncTask<Object, Object, Object> {
    public final static String tag = "ApiServiceAsyncTask";
    public final static Integer ANDROID_PLATFORM = 1;

    // 测试环境Url
    public static final String TEST_ENV_URL_PREFIX = "http://172.26.12.113:8095";
    // 预生产环境Url
    public static final String PRE_ENV_URL_PREFIX = "https://pre.sdkservice.example";
    // 生产环境Url
    public static final String PRO_ENV_URL_PREFIX = "https://api.sdkservice.example";
    // 开发环境Url
    public static final String DEVELOP_ENV_URL_PREFIX = "http://172.26.12.130:8095";
    // 测试环境
    public static final int API_ENV_TEST = 1;
    // 预生产环境
    public static final int API_ENV_PRE = 2;
    // 生产环境
    public static final int API_ENV_PRO = 3;
    // 开发环境
    public static final int API_ENV_DEVELOP = 4;

    /**
     * Subclass constructors set these fields and doInBackground reads them. A null mContext skips
     * doMyBusiness.
     */
    protected Context mContext = null;
    protected String mCommands;
    protected String mAppKey, mSecretKey;
    protected String mToken;
    protected boolean isRealAuth;

    /**
     * Selects which base URL a subclass uses. It stays production unless a subclass assigns
     * another API_ENV_ value.
     */
    protected int mApiEnv = API_ENV_PRO;

    static {
        // Loads the native library behind getAppKey and getSecretKey before any instance exists.
        System.loadLibrary(Constant.getLibName());
    }

    protected static native String getAppKey();

    protected static native String getSecretKey();

    /**
     * Acts only for package names starting with com.belleria.faceu. For those it turns on native
     * logging to an api log file, and if both keys equal the literal xxx, it swaps in the keys
     * from the native getters. Any other package leaves the fields untouched.
     */
    protected void doMyBusiness(Context context) {
        if (AppUtils.getPackageName(context).startsWith("com.belleria.faceu")
        ) {
            ZQLog.setLogDebug(true);
            ZQLog.setLogFile("api", true);
            if ("xxx".equals(mAppKey) && "xxx".equals(mSecretKey)) {
                mAppKey = getAppKey();
                mSecretKey = getSecretKey();
            }
        }
    }

    /**
     * Returns a fresh random UUID on each call, so a caller must fetch it once and reuse that
     * value for both the signed params and the sent part.
     */
    protected String getSignatureNonce() {
        return UUID.randomUUID().toString();
    }

    abstract String getUrl();

    /**
     * @return 将网络请求参数以此返回
     */
    abstract Part[] getParam();

    abstract void processResultObject(JSONObject resultObj);

    /**
     * Compresses to JPEG at quality 60. The output buffer starts at the bitmap's uncompressed byte
     * count and grows if needed.
     */
    protected byte[] getBytesByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream output = new ByteArrayOutputStream(bitmap.getByteCount());
        bitmap.compress(Bitmap.CompressFormat.JPEG, 60, output);
        return output.toByteArray();
    }

    /**
     * Result for connection timeouts and unreachable hosts. It returns null only if the JSON puts
     * fail, which onPostExecute then logs as a null result.
     */
    JSONObject createNetErrorResultObject() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("success", false);
            resultObject.put("error_code", ApiErrorCode.NET_ERROR.getCode());
            resultObject.put("message", ApiErrorCode.NET_ERROR.getErrMessage());
        } catch (JSONException e) {
            ZQLog.e(tag, e.getMessage(), e);
            resultObject = null;
        }

        return resultObject;
    }

    /**
     * Used for any HTTP status other than 200; for example, a 500 reply becomes success false with
     * code 000011.
     */
    JSONObject createHttpStatusCodeResultObject(int statusCode) {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("success", false);
            resultObject.put("error_code", ApiErrorCode.SERVER_EXCEPTION.getCode());
            resultObject.put("message", ApiErrorCode.SERVER_EXCEPTION.getErrMessage());
        } catch (JSONException e) {
            ZQLog.e(tag, e.getMessage(), e);
            resultObject = null;
        }

        return resultObject;
    }

    JSONObject createSystemErrorResultObject() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("success", false);
            resultObject.put("error_code", ApiErrorCode.UNKNOWN_ERROR.getCode());
            resultObject.put("message", ApiErrorCode.UNKNOWN_ERROR.getErrMessage());
        } catch (JSONException e) {
            ZQLog.e(tag, e.getMessage(), e);
            resultObject = null;
        }

        return resultObject;
    }

    JSONObject createTaskCancelResultObject() {
        JSONObject resultObject = new JSONObject();
        try {
            resultObject.put("success", false);
            resultObject.put("error_code", ApiErrorCode.TASK_CANCEL.getCode());
            resultObject.put("message", ApiErrorCode.TASK_CANCEL.getErrMessage());
        } catch (JSONException e) {
            ZQLog.e(tag, e.getMessage(), e);
            resultObject = null;
        }

        return resultObject;
    }

    @Override
    protected Object doInBackground(Object[] arg0) {
        JSONObject jsonObject = null;
        HttpClient httpClient = null;

        try {

            if (mContext != null) {
                doMyBusiness(mContext);
            }

            String url = getUrl();
            Part[] parts = getParam();
            // getParam returns null when it could not build its parts. The thrown
            // NullPointerException lands in the generic catch below and yields the UNKNOWN_ERROR
            // object.
            if (parts == null) {
                throw new NullPointerException("request param is null");
            }

            HttpPost httpRequest = new HttpPost(url);
            // A fresh client is made for each request, and the finally block shuts its connection
            // manager down so no connections outlive the task.
            httpClient = HttpClientUtil.getNewHttpClient();
            MultipartEntity entity = new MultipartEntity(parts);
            httpRequest.setEntity(entity);
            HttpResponse httpResponse = httpClient.execute(httpRequest);
            ZQLog.d(tag, String
                    .format("http status code:%s", httpResponse.getStatusLine().getStatusCode()) + "..." + httpRequest
                    .getRequestLine().toString());
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                String strResult = EntityUtils.toString(httpResponse.getEntity());
                // A 200 reply whose body is not valid JSON throws JSONException here and is
                // reported as UNKNOWN_ERROR, not as a network error.
                jsonObject = new JSONObject(strResult);
            } else {
                jsonObject = createHttpStatusCodeResultObject(httpResponse.getStatusLine().getStatusCode());
            }
        } catch (ConnectTimeoutException e) {
            ZQLog.e(tag, e.getMessage(), e);
            jsonObject = createNetErrorResultObject();
        } catch (Exception e) {
            // These timeouts and connection failures map to NET_ERROR, like
            // ConnectTimeoutException above. Everything else, including JSON and null-param
            // failures, maps to UNKNOWN_ERROR.
            if (e instanceof SocketTimeoutException || e instanceof ConnectException || e instanceof UnknownHostException) {
                ZQLog.e(tag, e.getMessage(), e);
                jsonObject = createNetErrorResultObject();
            } else {
                ZQLog.e(tag, e.getMessage(), e);
                jsonObject = createSystemErrorResultObject();
            }
        } finally {
            if (httpClient != null) {
                httpClient.getConnectionManager().shutdown();
            }
        }
        return jsonObject;
    }

    @Override
    protected void onCancelled(Object o) {
        super.onCancelled(o);
        // On cancellation AsyncTask calls this instead of onPostExecute, so the subclass still
        // receives one result: the TASK_CANCEL object.
        processResultObject(createTaskCancelResultObject());
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // doInBackground returns only a JSONObject or null, so null here means building an error
        // object itself failed. Nothing reaches processResultObject in that case.
        if (result != null) {
            if (result instanceof JSONObject) {
                JSONObject resultObject = (JSONObject) result;
                processResultObject(resultObject);
            } else {
                ZQLog.e(tag, "invalid result object：" + result.toString());
            }
        } else {
            ZQLog.e(tag, "result object is null");
        }
    }
}
