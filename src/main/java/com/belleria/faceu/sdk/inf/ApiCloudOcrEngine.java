/*
 * Starts an identity-card OCR session. It validates the engine and card settings, builds a JSON
 * description of the requested capture, and passes that to checkSdkAuth with a service code and a
 * callback. When the callback gets a success with an order id, it tags tracking data with the id,
 * stores the id on the shared CommonParam, packs the settings into a SpecifyParms and starts
 * ZQOcrActivity. A failure is forwarded through doSdkAuthFailed. Before the request is sent, the
 * engine callback is written to the static CommonEngine field, so every engine instance shares it.
 */
package com.belleria.faceu.sdk.inf;

import android.content.Intent;
import android.os.Bundle;

import com.belleria.faceu.sdk.common.Constant;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.CommonEngine;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.TrackEventBean;
import com.belleria.faceu.sdk.common.inf.TrackEventList;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.SpecifyParms;
import com.belleria.faceu.sdk.common.ui.ZQOcrActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ApiCloudOcrEngine extends CommonEngine {

    /**
     * Used in two places per session: as the tracking service code on success and as the code
     * passed to checkSdkAuth. Keeping one constant keeps the two in step.
     */
    final String SERVICE_CODE = "sdk_id_card_ocr";
    String TAG = ApiCloudOcrEngine.class.getSimpleName();

    static{
        // Runs once when the class is initialized, so the library name is set before any startOCR
        // call.
        Constant.setLibName(Constant.LIB_AUTH);
    }

    /**
     * 服务启动接口。
     * @param commonParam 基础参数封装类
     * @param idCardOperation 身份证采集操作类
     * @param zqEngineCallback 引擎回调。
     */
    public void startOCR(final  CommonParam commonParam, final IDCardOperation idCardOperation, final ZQEngineCallback zqEngineCallback) {

        // Validation comes first. If a check returns false, the method returns before the shared
        // callback is replaced or any request is built.
        boolean engineStatus = checkEngine(commonParam,zqEngineCallback);
        if(!engineStatus){
            return;
        }

        // The ID-card check is given the flag value 2 here, while the flows in AuthEngine pass 1.
        boolean idCardConfig = checkIDcardOpertion(2,idCardOperation,zqEngineCallback);
        if(!idCardConfig){
            return;
        }

        // This is a static assignment, so a later start call on any engine replaces this callback.
        CommonEngine.zqEngineCallback = zqEngineCallback;

        final CommonParam myCommonParam = commonParam;
        final int myMode = idCardOperation.getMode();
        final boolean ocrTextDisplay;
        // A -1 anywhere in the display list turns OCR text display off. Any other content,
        // including an empty list, leaves it on.
        if(idCardOperation.getDisplayInfo().contains(-1)){
            ocrTextDisplay = false;
        }else{
            ocrTextDisplay = true;
        }
        final ZQEngineCallback myZQEngineCallback = zqEngineCallback;


        //封装sdk回调函数
        SdkAuthCallback authCallback = new SdkAuthCallback() {
            // Receives the order id from the auth step. The id is recorded in tracking, on
            // CommonParam and in SpecifyParms, so all three point to the same session.
            @Override
            public void notifyAuthSuccess(String orderId) {
                //设置点案例编号
                TrackEventList.getInstance(orderId).setServiceCode(SERVICE_CODE);
                TrackEventBean trackEventBean = TrackEventList.getInstance(orderId).getTrackEventBean();
                trackEventBean.setEvent_name(Constant.SDK_INIT);
                trackEventBean.setEvent_start_time(System.currentTimeMillis()+"");

                myCommonParam.setZqOrderId(orderId);
                Intent intent = new Intent(myCommonParam.getContext(), ZQOcrActivity.class);

                Bundle bundle = new Bundle();
                SpecifyParms specifyParms = new SpecifyParms();
                specifyParms.setAppKey(myCommonParam.getAppKey());
                specifyParms.setToken(myCommonParam.getToken());
                specifyParms.setSecretKey(myCommonParam.getSecretKey());
                specifyParms.setNotifyUrl(myCommonParam.getNotifyUrl());
                // Marks this as an OCR-only run: the auth stage is off and OCR is the first step.
                specifyParms.setAuth(false);
                specifyParms.setOcr_first(true);
                specifyParms.setZqOrderId(orderId);
                specifyParms.setNeedUserGuide(myCommonParam.isNeedUserGuide());
                specifyParms.setOcr_text_display(ocrTextDisplay);
                specifyParms.setDisplayInfo(idCardOperation.getDisplayInfo());
                specifyParms.setModifyInfo(idCardOperation.getModifyInfo());
                specifyParms.setIdCardOperation(myMode);
                // All settings travel to the activity as one serializable extra under the key
                // specify_parms.
                bundle.putSerializable("specify_parms",specifyParms);
                intent.putExtras(bundle);
                myCommonParam.getContext().startActivity(intent);
            }

            @Override
            public void notifyAuthFail(String errorCode, String errorMsg) {
                // Failures go to the caller's own callback, captured at start time, not to the
                // static field.
                doSdkAuthFailed(errorCode, errorMsg, myZQEngineCallback);
            }
        };

        JSONObject m_SdkParmsJson = null;
        try {
            // If any put throws JSONException, the trace is printed and checkSdkAuth is never
            // reached, so neither callback method runs.
            m_SdkParmsJson = new JSONObject();
            m_SdkParmsJson.put("extension_info", myCommonParam.getExtensionInfo());
            m_SdkParmsJson.put("notify_url",myCommonParam.getNotifyUrl());
            m_SdkParmsJson.put("id_card_operation_mode", idCardMode(idCardOperation.getMode()));
            m_SdkParmsJson.put("need_user_guide", myCommonParam.isNeedUserGuide());
            JSONArray dispalyJsonArray = new JSONArray();
            // Starting at -1 and pre-incrementing puts elements at indexes 0, 1, 2 and so on, in
            // the list's iteration order. For example, a display list of [1, 4] becomes the JSON
            // array [1,4].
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
            m_SdkParmsJson.put("modify_info",modifyJsonArray);
            //Engine Call
            checkSdkAuth(commonParam, SERVICE_CODE, m_SdkParmsJson.toString(), authCallback);


        } catch (JSONException e) {
            e.printStackTrace();
        }


    }



    /**
     * Maps a numeric card mode to the comma-separated step names sent as id_card_operation_mode.
     * The table reads as sums of front detect 1, front OCR 2, back detect 16 and back OCR 32. For
     * example, 19 = 1 + 2 + 16 gives the three steps listed for it.
     */
    private String idCardMode(int mode){
         String idcardMode = "";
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
        // Any mode outside the seven listed values, such as 2 or 32 alone, is sent as an empty
        // string.
        return idcardMode;
    }


}
