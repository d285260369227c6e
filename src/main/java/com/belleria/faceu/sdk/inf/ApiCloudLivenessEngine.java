/*
 * Starts a liveness check. After validating the parameters, it asks the engine base to authorize
 * the sdk_liveness service with a JSON summary of the options, and on success launches
 * ZQFaceLivenessActivity with those options. The options are copied into final locals because the
 * anonymous SdkAuthCallback reads them later, when authorization answers. The compare image does
 * not travel in the intent; it is stored in BitmapInstance under the order id returned by
 * authorization. Authorization failures go to doSdkAuthFailed with the caller's callback.
 */
package com.belleria.faceu.sdk.inf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.BitmapInstance;
import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCloudLivenessEngine extends CommonEngine {
    /**
     * Service code sent with the authorization request and set on the order's tracking event list.
     */
    final String SERVICE_CODE = "sdk_liveness";
    String TAG = ApiCloudLivenessEngine.class.getSimpleName();

    static {
        // Runs once when the class loads, before any startLiveness call, to set the library name
        // in Constant.
        Constant.setLibName(Constant.LIB_AUTH);
    }

    public void startLiveness(final CommonParam commonParam, final LivenessOperation livenessOperation, final ZQEngineCallback callback) {
        // Nothing is started unless both checks pass.
        if (checkEngine(commonParam, callback) && checkLivenessOperation(false, livenessOperation, callback)) {
            // Stored on the base engine before the authorization request is made.
            zqEngineCallback = callback;
            final CommonParam myCommonParam = commonParam;
            final int actionNum = livenessOperation.getActionNum();
            final Set<Integer> mActions = livenessOperation.getActions();
            final boolean mySaveActionImage = livenessOperation.isSaveActionImage();
            final boolean mIsCompare = livenessOperation.isCompare();
            final Bitmap mCompareImage = livenessOperation.getCompareImage();
            final int mCompareImageType = livenessOperation.getCompareImageType();
            final ZQEngineCallback myZQEngineCallback = callback;
            SdkAuthCallback sdkAuthCallback = new SdkAuthCallback() {
                @Override
                public void notifyAuthSuccess(String orderId) {
                    //记录sdk_init埋点事件
                    TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE);
                    // Starts timing the SDK_INIT event for this order, with the current time in
                    // milliseconds as a string.
                    TrackEventBean trackEventBean = TrackEventList.getInstance(orderId).getTrackEventBean();
                    trackEventBean.setEvent_name(Constant.SDK_INIT);
                    trackEventBean.setEvent_start_time(System.currentTimeMillis() + "");

                    // The order id issued by authorization goes into the shared CommonParam as
                    // well as the activity's options.
                    myCommonParam.setZqOrderId(orderId);
                    //启动界面
                    Intent intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);
                    Bundle bundle = new Bundle();
                    SpecifyParms specifyParms = new SpecifyParms();
                    specifyParms.setAppKey(myCommonParam.getAppKey());
                    specifyParms.setSecretKey(myCommonParam.getSecretKey());
                    specifyParms.setToken(myCommonParam.getToken());
                    specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());
                    // The auth and OCR-first flags are fixed to false for this entry point.
                    specifyParms.setAuth(false);
                    specifyParms.setOcr_first(false);
                    specifyParms.setZqOrderId(orderId);
                    specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                    specifyParms.setActionNum(actionNum);
                    specifyParms.setActions(mActions);
                    specifyParms.setMySaveActionImage(mySaveActionImage);
                    //设置对比的图片和类型
                    BitmapInstance.getInstance(orderId).setOutFaceBitmap(mCompareImage);
                    specifyParms.setCompare(mIsCompare);
                    specifyParms.setCompareImageType(mCompareImageType);
                    // The activity reads its options from the "specify_parms" extra.
                    bundle.putSerializable("specify_parms", specifyParms);
                    intent.putExtras(bundle);
                    myCommonParam.getContext().startActivity(intent);
                }

                @Override
                public void notifyAuthFail(String errorCode, String message) {
                    doSdkAuthFailed(errorCode, message, myZQEngineCallback);
                }
            };

            try {
                JSONObject sdkParms = new JSONObject();
                sdkParms.put("extension_info", myCommonParam.getExtensionInfo());
                sdkParms.put("notify_url", myCommonParam.getNotifyUrl());
                sdkParms.put("action_num", livenessOperation.getActionNum());
                JSONArray jsonArray = new JSONArray();
                // The index starts at -1 and is incremented before each put, so the actions fill
                // slots 0, 1, 2 in the set's iteration order, e.g. two actions give a two-element
                // array.
                int i = -1;
                for (Integer action : livenessOperation.getActions()) {
                    i++;
                    jsonArray.put(i, action);
                }
                sdkParms.put("actions", jsonArray);
                sdkParms.put("need_user_guide", myCommonParam.isNeedUserGuide());
                sdkParms.put("save_action_image", livenessOperation.isSaveActionImage());
                sdkParms.put("is_compare", livenessOperation.isCompare());
                // The outcome arrives on sdkAuthCallback above.
                checkSdkAuth(commonParam, SERVICE_CODE, sdkParms.toString(), sdkAuthCallback);

            } catch (JSONException e) {
                // If building the JSON fails, the trace is printed and no authorization request is
                // sent.
                e.printStackTrace();
            }
        }
    }
}
