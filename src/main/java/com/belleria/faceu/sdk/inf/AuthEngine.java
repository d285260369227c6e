/*
 * Runs three identity flows with one shape: validate the inputs, store the engine callback in the
 * static CommonEngine field, serialize the settings to JSON, and call checkSdkAuth with a service
 * code and a callback. On success the callback gets an order id, records it in tracking and on
 * CommonParam, fills a SpecifyParms and starts the OCR or liveness activity. On failure it calls
 * doSdkAuthFailed. startAuth and startRealAuth cover card plus liveness and differ in how they set
 * the face-compare and real-auth flags. faceLogin uses liveness only, with the login action
 * settings.
 */
package com.belleria.faceu.sdk.inf;

import android.content.Intent;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQFaceLivenessActivity;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AuthEngine extends CommonEngine{

    /**
     * Plain auth service code, used by startAuth when the liveness operation does not ask for real
     * auth.
     */
    final String SERVICE_CODE = "sdk_faceid";
    /**
     * Real-auth service code. startRealAuth always uses it, and startAuth uses it when
     * isNeedRealAuth is true.
     */
    final String SERVICE_CODE_REAL_AUTH = "sdk_faceid_real_auth";
    /**
     * Service code for faceLogin, used both for tracking and for the auth request.
     */
    final String SERVICE_CODE_FACE_LOGIN = "face_login";

    static{
        // Sets the same library name as the OCR engine, once at class initialization and before
        // any flow runs.
        Constant.setLibName(Constant.LIB_AUTH);
    }

    /**
     * Card plus liveness flow. isOcrFirst chooses whether the OCR or the liveness activity opens
     * first. The liveness operation's isNeedRealAuth chooses the service code and how face compare
     * is set.
     */
    public void startAuth(final  CommonParam commonParam, final boolean isOcrFirst, final IDCardOperation idCardOperation, final LivenessOperation livenessOperation, final ZQEngineCallback zqEngineCallback) {
        // The checks run in this order: engine, card with flag 1, then liveness with flag false.
        // The first one that fails ends the call before the static callback is replaced.
        boolean engineStatus = checkEngine(commonParam,zqEngineCallback);
        if(!engineStatus){
            return;
        }

        boolean idCardConfig = checkIDcardOpertion(1,idCardOperation,zqEngineCallback);
        if(!idCardConfig){
            return;
        }


        boolean livenessConfig = checkLivenessOperation(false,livenessOperation,zqEngineCallback);
        if(!livenessConfig){
            return;
        }

        // This is a static field, so this callback replaces whichever one an earlier flow on any
        // engine had set.
        CommonEngine.zqEngineCallback = zqEngineCallback;


        final CommonParam myCommonParam = commonParam;
        final boolean mIsOcrFirst = isOcrFirst;
        final int myMode = idCardOperation.getMode();


        final boolean ocrTextDisplay;
        // A -1 in the display list disables OCR text display. An empty list keeps it enabled.
        if(idCardOperation.getDisplayInfo().contains(-1)){
            ocrTextDisplay = false;
        }else{
            ocrTextDisplay = true;
        }


        final LivenessOperation myLivenessOperation = livenessOperation;
        // Actions and save-image are read here, at start time. isNeedRealAuth, isNeedFaceCompare
        // and getActionNum are read later, when the callback runs.
        final Set<Integer> mActions = myLivenessOperation.getActions();
        final boolean mySaveActionImage = myLivenessOperation.isSaveActionImage();

        final ZQEngineCallback myZQEngineCallback = zqEngineCallback;



        //封装sdk回调函数
        SdkAuthCallback authCallback = new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String orderId) {
                //设置点案例编号
                if(myLivenessOperation.isNeedRealAuth()) {
                    TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE_REAL_AUTH);
                }else{
                    TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE);
                }
                TrackEventBean trackEventBean = TrackEventList.getInstance(orderId).getTrackEventBean();
                trackEventBean.setEvent_name(Constant.SDK_INIT);
                trackEventBean.setEvent_start_time(System.currentTimeMillis()+"");

                // Must run before setZqOrderId further down, which reads the id back from
                // CommonParam. If the order were reversed, SpecifyParms would get whatever id
                // CommonParam held before.
                myCommonParam.setZqOrderId(orderId);

                Bundle bundle = new Bundle();
                SpecifyParms specifyParms = new SpecifyParms();
                specifyParms.setAppKey(myCommonParam.getAppKey());
                specifyParms.setToken(myCommonParam.getToken());
                specifyParms.setSecretKey(myCommonParam.getSecretKey());
                specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());
                // Unlike the OCR-only engine, this flow turns the auth stage on.
                specifyParms.setAuth(true);
                specifyParms.setZqOrderId(myCommonParam.getZqOrderId());
                specifyParms.setReturnFeature(1);//返回特征
                specifyParms.setOcr_first(mIsOcrFirst);
                specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                specifyParms.setOcr_text_display(ocrTextDisplay);
                specifyParms.setDisplayInfo(idCardOperation.getDisplayInfo());
                specifyParms.setModifyInfo(idCardOperation.getModifyInfo());
                specifyParms.setIdCardOperation(myMode);
                specifyParms.setActionNum(myLivenessOperation.getActionNum());
                specifyParms.setActions(mActions);
                specifyParms.setMySaveActionImage(mySaveActionImage);

                Intent intent ;
                // With real auth, face compare comes from the operation. Without it, compare is
                // forced on and real auth is off. For example, isNeedRealAuth false with
                // isNeedFaceCompare false still yields needFaceCompare true.
                if(myLivenessOperation.isNeedRealAuth()){
                    specifyParms.setNeedFaceCompare(myLivenessOperation.isNeedFaceCompare());
                    specifyParms.setRealAuth(true);
                }else{
                    specifyParms.setNeedFaceCompare(true);
                    specifyParms.setRealAuth(false);
                }

                bundle.putSerializable("specify_parms",specifyParms);
                // OCR-first opens ZQOcrActivity; otherwise ZQFaceLivenessActivity opens. Both
                // receive the same bundle.
                if(mIsOcrFirst){
                    intent = new Intent(myCommonParam.getContext(), ZQOcrActivity.class);
                }else{
                    intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);

                }
                intent.putExtras(bundle);
                myCommonParam.getContext().startActivity(intent);

            }

            @Override
            public void notifyAuthFail(String errorCode, String errorMsg) {
                // Errors go to the callback captured at start, not to the static field.
                doSdkAuthFailed(errorCode, errorMsg,myZQEngineCallback);
            }
        };

        JSONObject m_SdkParmsJson = null;
        try {
            // The request JSON carries most of the same settings as SpecifyParms, under snake_case
            // keys.
            m_SdkParmsJson = new JSONObject();
            m_SdkParmsJson.put("extension_info", myCommonParam.getExtensionInfo());
            m_SdkParmsJson.put("notify_url", myCommonParam.getNotifyUrl());
            m_SdkParmsJson.put("is_ocr_first", isOcrFirst);
            m_SdkParmsJson.put("need_user_guide", myCommonParam.isNeedUserGuide());
            m_SdkParmsJson.put("id_card_operation_mode", idCardMode(idCardOperation.getMode()));
            JSONArray dispalyJsonArray = new JSONArray();
            // Indexes start at -1 and are pre-incremented, so elements land at 0, 1, 2 and so on
            // in iteration order. For the action Set, that order is whatever the Set
            // implementation yields.
            int index = -1;
            for (Integer dispaly:idCardOperation.getDisplayInfo()){
                dispalyJsonArray.put(++index,dispaly);
            }

            m_SdkParmsJson.put("display_info",dispalyJsonArray);
            JSONArray modifyJsonArray = new JSONArray();
            int modidyIndex = -1;
            for (Integer dispaly:idCardOperation.getModifyInfo()){
                modifyJsonArray.put(++modidyIndex,dispaly);
            }
            m_SdkParmsJson.put("modify_info", modifyJsonArray);
            m_SdkParmsJson.put("action_num", livenessOperation.getActionNum());
            JSONArray jsonArray = new JSONArray();
            int index1 = -1;
            for (Integer s : livenessOperation.getActions()) {
                jsonArray.put(++index1,s);
            }
            m_SdkParmsJson.put("actions", jsonArray);
            m_SdkParmsJson.put("save_action_image", livenessOperation.isSaveActionImage());

            // Same test as in the callback. Real auth sends SERVICE_CODE_REAL_AUTH; otherwise
            // SERVICE_CODE is sent.
            if(myLivenessOperation.isNeedRealAuth()) {
                //Engine Call
                checkSdkAuth(commonParam, SERVICE_CODE_REAL_AUTH, m_SdkParmsJson.toString(), authCallback);
            }else {
                //Engine Call
                checkSdkAuth(commonParam, SERVICE_CODE, m_SdkParmsJson.toString(), authCallback);
            }


        } catch (JSONException e) {
            // On JSONException only the trace is printed. checkSdkAuth is skipped, so neither
            // callback method runs.
            e.printStackTrace();
        }

    }


    /**
     * 实人认证接口。
     * @param commonParam 基础参数封装类
     * @param isOcrFirst 是否先进行ocr采集 还是先进行活体采集【true 先进行ocr采集】
     * @param isNeedFaceCompare 是否做人脸比对
     * @param idCardOperation 身份证采集操作类
     * @param livenessOperation 活体采集操作类
     * @param zqEngineCallback 引擎回调。
     */
    public void startRealAuth(final  CommonParam commonParam, final boolean isOcrFirst, final boolean isNeedFaceCompare, final IDCardOperation idCardOperation, final LivenessOperation livenessOperation, final ZQEngineCallback zqEngineCallback) {
        // Validation matches startAuth: engine, card with flag 1, liveness with flag false, each
        // returning early on false.
        boolean engineStatus = checkEngine(commonParam,zqEngineCallback);
        if(!engineStatus){
            return;
        }

        boolean idCardConfig = checkIDcardOpertion(1,idCardOperation,zqEngineCallback);
        if(!idCardConfig){
            return;
        }


        boolean livenessConfig = checkLivenessOperation(false,livenessOperation,zqEngineCallback);
        if(!livenessConfig){
            return;
        }

        // Static assignment; it replaces any callback set by an earlier flow.
        CommonEngine.zqEngineCallback = zqEngineCallback;


        final CommonParam myCommonParam = commonParam;
        final boolean mIsOcrFirst = isOcrFirst;
        final int myMode = idCardOperation.getMode();


        final boolean ocrTextDisplay;
        // A -1 in the display list disables OCR text display, just as in startAuth.
        if(idCardOperation.getDisplayInfo().contains(-1)){
            ocrTextDisplay = false;
        }else{
            ocrTextDisplay = true;
        }


        final LivenessOperation myLivenessOperation = livenessOperation;
        final Set<Integer> mActions = myLivenessOperation.getActions();
        final boolean mySaveActionImage = myLivenessOperation.isSaveActionImage();

        final ZQEngineCallback myZQEngineCallback = zqEngineCallback;



        //封装sdk回调函数
        SdkAuthCallback authCallback = new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String orderId) {
                //设置点案例编号
                TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE_REAL_AUTH);
                TrackEventBean trackEventBean = TrackEventList.getInstance(orderId).getTrackEventBean();
                trackEventBean.setEvent_name(Constant.SDK_INIT);
                trackEventBean.setEvent_start_time(System.currentTimeMillis()+"");

                // Must come before the setZqOrderId that reads this value back from CommonParam.
                myCommonParam.setZqOrderId(orderId);

                Bundle bundle = new Bundle();
                SpecifyParms specifyParms = new SpecifyParms();
                specifyParms.setAppKey(myCommonParam.getAppKey());
                specifyParms.setSecretKey(myCommonParam.getSecretKey());
                specifyParms.setToken(myCommonParam.getToken());
                specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());
                specifyParms.setAuth(true);
                specifyParms.setZqOrderId(myCommonParam.getZqOrderId());
                specifyParms.setReturnFeature(1);//返回特征
                specifyParms.setOcr_first(mIsOcrFirst);
                specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                specifyParms.setOcr_text_display(ocrTextDisplay);
                specifyParms.setDisplayInfo(idCardOperation.getDisplayInfo());
                specifyParms.setModifyInfo(idCardOperation.getModifyInfo());
                specifyParms.setIdCardOperation(myMode);
                specifyParms.setActionNum(myLivenessOperation.getActionNum());
                specifyParms.setActions(mActions);
                specifyParms.setMySaveActionImage(mySaveActionImage);

                Intent intent ;

                // Face compare comes straight from the isNeedFaceCompare argument, and real auth
                // is always on. startAuth instead branches on the liveness operation.
                specifyParms.setNeedFaceCompare(isNeedFaceCompare);
                specifyParms.setRealAuth(true);


                bundle.putSerializable("specify_parms",specifyParms);

                // The activity is chosen the same way as in startAuth: OCR first or liveness
                // first.
                if(mIsOcrFirst){
                    intent = new Intent(myCommonParam.getContext(), ZQOcrActivity.class);
                }else{
                    intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);

                }
                intent.putExtras(bundle);
                myCommonParam.getContext().startActivity(intent);

            }

            @Override
            public void notifyAuthFail(String errorCode, String errorMsg) {
                // Failures go to the callback captured at start.
                doSdkAuthFailed(errorCode, errorMsg,myZQEngineCallback);
            }
        };

        JSONObject m_SdkParmsJson = null;
        try {
            m_SdkParmsJson = new JSONObject();
            m_SdkParmsJson.put("extension_info", myCommonParam.getExtensionInfo());
            m_SdkParmsJson.put("notify_url", myCommonParam.getNotifyUrl());
            m_SdkParmsJson.put("is_ocr_first", isOcrFirst);
            m_SdkParmsJson.put("need_user_guide", myCommonParam.isNeedUserGuide());
            m_SdkParmsJson.put("id_card_operation_mode", idCardMode(idCardOperation.getMode()));
            JSONArray dispalyJsonArray = new JSONArray();
            int index = -1;
            for (Integer dispaly:idCardOperation.getDisplayInfo()){
                dispalyJsonArray.put(++index,dispaly);
            }

            m_SdkParmsJson.put("display_info",dispalyJsonArray);
            JSONArray modifyJsonArray = new JSONArray();
            int modidyIndex = -1;
            for (Integer dispaly:idCardOperation.getModifyInfo()){
                modifyJsonArray.put(++modidyIndex,dispaly);
            }
            m_SdkParmsJson.put("modify_info", modifyJsonArray);
            m_SdkParmsJson.put("action_num", livenessOperation.getActionNum());
            JSONArray jsonArray = new JSONArray();
            int index1 = -1;
            for (Integer s : livenessOperation.getActions()) {
                jsonArray.put(++index1,s);
            }
            m_SdkParmsJson.put("actions", jsonArray);
            // Keys added compared with startAuth: isNeedFaceCompare from the argument and
            // isNeedFaceFeature fixed at 1. These two use camelCase, unlike the other keys.
            m_SdkParmsJson.put("isNeedFaceCompare", isNeedFaceCompare);
            m_SdkParmsJson.put("isNeedFaceFeature", 1);
            m_SdkParmsJson.put("save_action_image", livenessOperation.isSaveActionImage());
                //Engine Call
                checkSdkAuth(commonParam, SERVICE_CODE_REAL_AUTH, m_SdkParmsJson.toString(), authCallback);
        } catch (JSONException e) {
            // If building the JSON fails, checkSdkAuth is never called and neither callback method
            // runs.
            e.printStackTrace();
        }

    }

    /**
     * 人脸登录接口
     * @param commonParam 基础参数封装类
     * @param livenessOperation 活体采集操作类
     * @param zqEngineCallback 引擎回调。
     */
    public void faceLogin(final  CommonParam commonParam, final LivenessOperation livenessOperation, final ZQEngineCallback zqEngineCallback) {
        // There is no card check here. The liveness check is called with true, and the login
        // action count and login actions replace the regular ones.
        boolean engineStatus = checkEngine(commonParam,zqEngineCallback);
        if(!engineStatus){
            return;
        }
        boolean livenessConfig = checkLivenessOperation(true,livenessOperation,zqEngineCallback);
        if(!livenessConfig){
            return;
        }

        // Static assignment; it replaces any callback set by an earlier flow.
        CommonEngine.zqEngineCallback = zqEngineCallback;


        final CommonParam myCommonParam = commonParam;
        // Login-specific action settings, read at start and captured for the activity.
        final int actionNum = livenessOperation.getLoginActionNum();
        final boolean mySaveActionImage = livenessOperation.isSaveActionImage();
        final Set<Integer> mActions = livenessOperation.getLoginActions();
        final ZQEngineCallback myZQEngineCallback = zqEngineCallback;

        //封装sdk回调函数
        SdkAuthCallback authCallback = new SdkAuthCallback() {
            @Override
            public void notifyAuthSuccess(String orderId) {
                //设置点案例编号
                TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE_FACE_LOGIN);
                TrackEventBean trackEventBean = TrackEventList.getInstance(orderId).getTrackEventBean();
                trackEventBean.setEvent_name(Constant.SDK_INIT);
                trackEventBean.setEvent_start_time(System.currentTimeMillis()+"");

                // Stores the order id on CommonParam. Unlike the other flows, SpecifyParms takes
                // its id directly from orderId.
                myCommonParam.setZqOrderId(orderId);
                Intent intent;

                // Always opens the liveness activity, since login has no OCR step.
                intent = new Intent(myCommonParam.getContext(), ZQFaceLivenessActivity.class);


                Bundle bundle = new Bundle();
                SpecifyParms specifyParms = new SpecifyParms();
                specifyParms.setAppKey(myCommonParam.getAppKey());
                specifyParms.setSecretKey(myCommonParam.getSecretKey());
                specifyParms.setToken(myCommonParam.getToken());
                // The activity gets an empty notify URL and no user guide. The request JSON below
                // still sends the configured notify URL and need_user_guide value.
                specifyParms.setNotifyUrl("");
                specifyParms.setZqOrderId(orderId);
                specifyParms.setAuth(false);
                specifyParms.setOcr_first(false);
                // Login mode, with auth, OCR-first and compare all off.
                specifyParms.setLogin(true);
                specifyParms.setNeedUserGuide(false);
                specifyParms.setCompare(false);
                specifyParms.setActionNum(actionNum);
                specifyParms.setActions(mActions);
                specifyParms.setMySaveActionImage(mySaveActionImage);
                bundle.putSerializable("specify_parms",specifyParms);
                intent.putExtras(bundle);
                myCommonParam.getContext().startActivity(intent);

            }

            @Override
            public void notifyAuthFail(String errorCode, String errorMsg) {
                // Errors go to the callback captured at start.
                doSdkAuthFailed(errorCode, errorMsg,myZQEngineCallback);
            }
        };

        JSONObject m_SdkParmsJson = null;
        try {
            m_SdkParmsJson = new JSONObject();
            m_SdkParmsJson.put("extension_info", myCommonParam.getExtensionInfo());
            m_SdkParmsJson.put("notify_url", myCommonParam.getNotifyUrl());
            // The login action count and actions are read from the operation again, so they match
            // the values captured for the activity.
            m_SdkParmsJson.put("action_num", livenessOperation.getLoginActionNum());
            JSONArray jsonArray = new JSONArray();
            int index = -1;
            for (Integer s : livenessOperation.getLoginActions()) {
                jsonArray.put(++index,s);
            }
            m_SdkParmsJson.put("actions", jsonArray);
            m_SdkParmsJson.put("need_user_guide", myCommonParam.isNeedUserGuide());
            m_SdkParmsJson.put("save_action_image", livenessOperation.isSaveActionImage());
            // Compare is disabled in the request, matching setCompare(false) in the activity
            // settings.
            m_SdkParmsJson.put("is_compare",false);
            //Engine Call
            checkSdkAuth(commonParam, SERVICE_CODE_FACE_LOGIN, m_SdkParmsJson.toString(), authCallback);


        } catch (JSONException e) {
            // If building the JSON fails, checkSdkAuth is not called and no callback method runs.
            e.printStackTrace();
        }

    }

    /**
     * Same mode table as the OCR engine: mode values map to the comma-separated step names sent as
     * id_card_operation_mode.
     */
    private String idCardMode(int mode){
        String idcardMode = "";
        // The values read as sums of front detect 1, front OCR 2, back detect 16 and back OCR 32.
        // For example, 51 = 1 + 2 + 16 + 32 selects all four steps.
        if(mode == 1){
            idcardMode = "id_card_front_detect";
        }else if(mode == 3){
            idcardMode = "id_card_front_detect,id_card_front_ocr";
        }else if(mode == 16){
            idcardMode = "id_card_back_detect";
        }else if(mode == 48){
            idcardMode = "id_card_back_detect,id_card_back_ocr";
        }else if(mode == 17){
            idcardMode = "id_card_front_detect,id_card_back_detect";
        }else if(mode == 19){
            idcardMode = "id_card_front_detect,id_card_front_ocr,id_card_back_detect";
        }else if(mode == 51) {
            idcardMode = "id_card_front_detect,id_card_front_ocr,id_card_back_detect,id_card_back_ocr";
        }
        // Any value outside the seven listed, such as 2 or 32 alone, yields an empty string.
        return idcardMode;
    }


}
