/*
 * Connects a web page shown in a WebView to the identity-verification engine and sends the
 * engine's results back to that page. Each constructor registers this object in the static
 * CommonEngine.zqEngineCallback field, so the most recently built instance receives engine
 * callbacks. Each constructor also exposes a JavaScript object named "AuthEngine" to the page.
 * When the page calls startAuth, the liveness options are set and AuthEngine.startAuth runs with
 * this object as its callback. Each notify method turns one result into JSON tagged with an
 * operationType code (0 error, 1 card front, 2 card back, 3 modify, 4 liveness compare), and
 * dealResult passes that JSON to the page in chunks.
 */
package com.belleria.faceu.sdk.inf;

import android.app.Activity;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class H5AuthEngine implements ZQEngineCallback {

    /**
     * Target of the injected interface and of every loadUrl call that delivers results.
     */
    private WebView mWebView;
    private CommonParam mMyCommonParam;
    private boolean mIsOcrFirst;
    /**
     * Stays false unless the seven-argument constructor is used; it selects which branch startAuth
     * takes.
     */
    private boolean realAuth = false;
    /**
     * Read only when realAuth is true; otherwise startAuth always requests face comparison.
     */
    private boolean isNeedFaceCompare = true;
    private IDCardOperation mIdCardOperation;
    private LivenessOperation mMyLivenessOperation;
    /**
     * One engine per bridge instance, reused by every startAuth call from the page.
     */
    private AuthEngine mAuthEngine = new AuthEngine();

    /**
     * Leaves realAuth false and isNeedFaceCompare true, so startAuth takes the plain liveness path
     * with comparison enabled.
     */
    public H5AuthEngine(CommonParam commonParam, WebView webView, boolean isOcrFirst, IDCardOperation idCardOperation, LivenessOperation livenessOperation) {
        CommonEngine.zqEngineCallback = this;
        mWebView = webView;
        mWebView.addJavascriptInterface(new JavaScriptinterface(), "AuthEngine");
        mMyCommonParam = commonParam;
        mIsOcrFirst = isOcrFirst;
        mIdCardOperation = idCardOperation;
        mMyLivenessOperation = livenessOperation;
    }

    /**
     * @param realAuth  是否走真人核身
     * @param isNeedFaceCompare   真人核身时是否走比对
     */
    public H5AuthEngine(CommonParam commonParam, WebView webView, boolean isOcrFirst, boolean realAuth, boolean isNeedFaceCompare, IDCardOperation idCardOperation, LivenessOperation livenessOperation) {
        // Same registration as the shorter constructor, but lets the caller turn on real-person
        // verification and choose whether it includes face comparison.
        CommonEngine.zqEngineCallback = this;
        mWebView = webView;
        mWebView.addJavascriptInterface(new JavaScriptinterface(), "AuthEngine");
        mMyCommonParam = commonParam;
        mIsOcrFirst = isOcrFirst;
        this.realAuth = realAuth;
        this.isNeedFaceCompare = isNeedFaceCompare;
        mIdCardOperation = idCardOperation;
        mMyLivenessOperation = livenessOperation;
    }

    /**
     * 接口SDK给H5的Js，开始认证
     */
    public class JavaScriptinterface {

        /**
         * Called from page script as AuthEngine.startAuth(). Action images are never saved. With
         * realAuth true, the stored isNeedFaceCompare flag is applied. With realAuth false,
         * comparison is forced on whatever that flag holds.
         */
        @JavascriptInterface
        public void startAuth() {
            mMyLivenessOperation.setSaveActionImage(false);
            if (realAuth == true){//调用真人核身
                mMyLivenessOperation.setNeedRealAuth(true);  //启用真人核身
                mMyLivenessOperation.setNeedFaceCompare(isNeedFaceCompare);
                mAuthEngine.startAuth(mMyCommonParam, mIsOcrFirst, mIdCardOperation, mMyLivenessOperation, H5AuthEngine.this);
            }else {
                mMyLivenessOperation.setNeedRealAuth(false);  //不启用真人核身
                mMyLivenessOperation.setNeedFaceCompare(true);  //默认比对
                mAuthEngine.startAuth(mMyCommonParam, mIsOcrFirst, mIdCardOperation, mMyLivenessOperation, H5AuthEngine.this);
            }
        }

    }

    /**
     * Reports engine errors as operationType 0. Unlike the other results, the JSON has no
     * zqOrderId or data fields.
     */
    @Override
    public void notifyEngineError(final int resultCode, final String resultMessage, final String resultDetail) {
        ((Activity) mMyCommonParam.getContext()).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("resultCode", resultCode);
                    jsonObject.put("resultMessage", resultMessage);
                    jsonObject.put("resultDetail", resultDetail);
                    jsonObject.put("operationType", 0);
                    String result = jsonObject.toString();
                    ZQLog.d("result", result);
                    dealResult(result, 0);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Reports card-front recognition as operationType 1. The "data" object is added only when
     * idCardFrontInfo is non-null. Its card and face bitmaps are sent as Base64 strings, which is
     * what usually makes the JSON long enough to need chunking.
     */
    @Override
    public void notifyIDCardFrontResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, IDCardFrontInfo idCardFrontInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("resultMessage", resultMessage);
            jsonObject.put("resultDetail", resultDetail);
            jsonObject.put("zqOrderId", zqOrderId);
            jsonObject.put("operationType", 1);
            if (idCardFrontInfo != null) {
                JSONObject toH5FrontJsonBean = new JSONObject();
                toH5FrontJsonBean.put("idNo", idCardFrontInfo.getIdNo());
                toH5FrontJsonBean.put("name", idCardFrontInfo.getName());
                toH5FrontJsonBean.put("gender", idCardFrontInfo.getGender());
                toH5FrontJsonBean.put("birth", idCardFrontInfo.getBirth());
                toH5FrontJsonBean.put("race", idCardFrontInfo.getRace());
                toH5FrontJsonBean.put("address", idCardFrontInfo.getAddress());
                toH5FrontJsonBean.put("frontCardImage", BitmapUtil.bitmapToBase64(idCardFrontInfo.getCardImage()));
                toH5FrontJsonBean.put("frontFaceImage", BitmapUtil.bitmapToBase64(idCardFrontInfo.getFaceImage()));
                jsonObject.put("data", toH5FrontJsonBean);
            }
            String result = jsonObject.toString();
            ZQLog.d("result", result);
            dealResult(result, 1);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports card-back recognition as operationType 2. As with the front, "data" is omitted when
     * no info object is passed, and the card bitmap is sent as a Base64 string.
     */
    @Override
    public void notifyIDCardBackResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, IDCardBackInfo idCardBackInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("resultMessage", resultMessage);
            jsonObject.put("resultDetail", resultDetail);
            jsonObject.put("zqOrderId", zqOrderId);
            jsonObject.put("operationType", 2);
            if (idCardBackInfo != null) {
                JSONObject toH5BackJsonBean = new JSONObject();
                toH5BackJsonBean.put("issuedBy", idCardBackInfo.getIssuedBy());
                toH5BackJsonBean.put("validDate", idCardBackInfo.getValidDate());
                toH5BackJsonBean.put("backCardImage", BitmapUtil.bitmapToBase64(idCardBackInfo.getCardImage()));
                jsonObject.put("data", toH5BackJsonBean);
            }
            String result = jsonObject.toString();
            ZQLog.d("result", result);
            dealResult(result, 2);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports user-edited card fields as operationType 3. This payload has only text fields and no
     * images, and "data" is left out when newIDCardInFo is null.
     */
    @Override
    public void notifyIDCardModifyResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, NewIDCardInFo newIDCardInFo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("resultMessage", resultMessage);
            jsonObject.put("resultDetail", resultDetail);
            jsonObject.put("zqOrderId", zqOrderId);
            jsonObject.put("operationType", 3);
            if (newIDCardInFo != null) {
                JSONObject toH5ModifyJsonBean = new JSONObject();
                toH5ModifyJsonBean.put("newName", newIDCardInFo.getNewName());
                toH5ModifyJsonBean.put("newIdNo", newIDCardInFo.getNewIdNo());
                toH5ModifyJsonBean.put("newGender", newIDCardInFo.getNewGender());
                toH5ModifyJsonBean.put("newBirth", newIDCardInFo.getNewBirth());
                toH5ModifyJsonBean.put("newRace", newIDCardInFo.getNewRace());
                toH5ModifyJsonBean.put("newAddress", newIDCardInFo.getNewAddress());
                toH5ModifyJsonBean.put("newIssuedBy", newIDCardInFo.getNewIssuedBy());
                toH5ModifyJsonBean.put("newValidDate", newIDCardInFo.getNewValidDate());
                jsonObject.put("data", toH5ModifyJsonBean);
            }
            String result = jsonObject.toString();
            ZQLog.d("result", result);
            dealResult(result, 3);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports the liveness and comparison outcome as operationType 4. The data object carries the
     * scores, status and reason fields plus the face bitmap as Base64, and is added only when
     * livenessCompareInfo is non-null.
     */
    @Override
    public void notifyLivenessCompareResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, LivenessCompareInfo livenessCompareInfo) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("resultCode", resultCode);
            jsonObject.put("resultMessage", resultMessage);
            jsonObject.put("resultDetail", resultDetail);
            jsonObject.put("zqOrderId", zqOrderId);
            jsonObject.put("operationType", 4);
            if (livenessCompareInfo != null) {
                JSONObject toH5LivenessCompareJsonBean = new JSONObject();
                toH5LivenessCompareJsonBean.put("livenessScore", livenessCompareInfo.getLivenessScore());
                toH5LivenessCompareJsonBean.put("similarity", livenessCompareInfo.getSimilarity());
                toH5LivenessCompareJsonBean.put("verifyStatus", livenessCompareInfo.getVerifyStatus());
                toH5LivenessCompareJsonBean.put("reason", livenessCompareInfo.getReason());
                toH5LivenessCompareJsonBean.put("reasonCode", livenessCompareInfo.getReasonCode());
                toH5LivenessCompareJsonBean.put("realAuthSimilarity", livenessCompareInfo.getRealAuthSimilarity());
                toH5LivenessCompareJsonBean.put("faceImage", BitmapUtil.bitmapToBase64(livenessCompareInfo.getFaceImage()));
                jsonObject.put("data", toH5LivenessCompareJsonBean);
            }
            String result = jsonObject.toString();
            ZQLog.d("result", result);
            dealResult(result, 4);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 接口SDK调用H5的Js返回认证结果
     */
    private void dealResult(String result, int operationType) {
        try {
            // 结果按8000字符分段传给H5
            int num = (int) Math.ceil((float) result.length() / 8000);
            for (int i = 0; i < num; i++) {
                // Every piece except the last has exactly 8000 characters. The last piece takes
                // whatever remains, which may be shorter, so an end index of i*8000+8000 would
                // overrun it.
                if (i != num - 1) {
                    JSONObject jsonObject = new JSONObject();
                    // Each piece is wrapped as {"key": piece}. JSONObject.toString escapes quotes
                    // and backslashes inside it, so the text pasted into the javascript: URL is a
                    // valid object literal.
                    jsonObject.put("key", result.substring(i * 8000, i * 8000 + 8000));
                    mWebView.loadUrl("javascript:AuthEngine.notifyAuthResult(" + operationType + "," + i + "," + num + "," + jsonObject.toString() + ")");
                } else {
                    JSONObject jsonObject = new JSONObject();
                    // substring with only a start index returns the final 1 to 8000 characters.
                    // For the 20000 example, i is 2 and the piece starts at 16000.
                    jsonObject.put("key", result.substring(i * 8000));
                    mWebView.loadUrl("javascript:AuthEngine.notifyAuthResult(" + operationType + "," + i + "," + num + "," + jsonObject.toString() + ")");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

}
