/*
 * Bridges JavaScript calls from the web view to the identity engines. Each jsmethod_ start call
 * resets the cached results and records its flow in mMode. It then builds a CommonParam plus
 * ID-card and liveness option objects from the call's JSON, and starts the matching engine with
 * this object as its ZQEngineCallback. The engines report back through the notify methods, which
 * cache partial ID-card results and, depending on mMode, merge them into one JSON success reply or
 * send an error reply. Replies go to the module context saved by the latest start call, so only
 * one flow at a time can be answered.
 */
package com.belleria.faceu.sdk.inf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import com.uzmap.pkg.uzcore.UZWebView;
import com.uzmap.pkg.uzcore.uzmodule.UZModule;
import com.uzmap.pkg.uzcore.uzmodule.UZModuleContext;
import com.belleria.faceu.sdk.common.inf.CommonParam;
import com.belleria.faceu.sdk.common.inf.ErrorCode;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;
import com.belleria.faceu.sdk.common.inf.IDCardOperation;
import com.belleria.faceu.sdk.common.inf.LivenessCompareInfo;
import com.belleria.faceu.sdk.common.inf.LivenessOperation;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;
import com.belleria.faceu.sdk.common.model.NewIDCardInFo;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiCloudAuthEngine extends UZModule implements ZQEngineCallback {
    /**
     * Context of the latest start call; every reply sent from the notify methods and errorCallback
     * goes here, and onClean sets it to null.
     */
    private UZModuleContext uzModuleContext;
    /**
     * Rebuilt on each start call by creatCommonParms and handed to the engine.
     */
    private CommonParam mCommonParam;
    /**
     * Partial results kept between engine callbacks so that a later callback can send them
     * together in one reply; each start call resets the first two to null.
     */
    private IDCardFrontInfo idCardFrontInfo = null;
    private IDCardBackInfo idCardBackInfo = null;
    private NewIDCardInFo mNewIDCardInfo = null;
    private LivenessCompareInfo livenessCompareInfo = null;
    /**
     * Option objects rebuilt by creatOcrEngine and creatLivenessEngine before an engine starts;
     * the notify methods read back the ID-card mode and display set.
     */
    private IDCardOperation mIdCardOperation;
    private LivenessOperation mLivenessOperation;
    private Activity currentActivity = null;
    /**
     * Running flow: 1 OCR only, 2 liveness only, 3 OCR plus liveness series, 4 face login; the
     * notify methods choose the reply shape from it.
     */
    private int mMode;

    public ApiCloudAuthEngine(UZWebView webView) {
        super(webView);
    }

    /**
     * 开始系列认证
     */
    public void jsmethod_startAuth(UZModuleContext moduleContext) {
        // Mode 3 runs ID-card OCR and liveness as one series, so all four cached results are
        // cleared before the new run.
        mMode = 3;
        idCardFrontInfo = null;
        idCardBackInfo = null;
        mNewIDCardInfo = null;
        livenessCompareInfo = null;
        // A false result means creatCommonParms has already sent an error reply, so nothing more
        // is done.
        if (creatCommonParms(moduleContext, false)) {
            AuthEngine mAuthEngine = new AuthEngine();
            creatOcrEngine(moduleContext);
            boolean isOcrFirst = true;
            // Keys are read only when present, so a missing isOcrFirst keeps the default true;
            // realAuth and isNeedFaceCompare below follow the same pattern.
            if (!moduleContext.optString("isOcrFirst").isEmpty()) {
                isOcrFirst = moduleContext.optBoolean("isOcrFirst");
            }
            creatLivenessEngine(moduleContext, false);
            boolean realAuth = true;
            boolean isNeedFaceCompare = true;
            if (moduleContext.optJSONObject("livenessOperation") != null) {
                JSONObject livenessOperationJson = moduleContext.optJSONObject("livenessOperation");
                if (!livenessOperationJson.optString("realAuth").isEmpty()) {
                    realAuth = livenessOperationJson.optBoolean("realAuth");
                }
                if (!livenessOperationJson.optString("isNeedFaceCompare").isEmpty()) {
                    isNeedFaceCompare = livenessOperationJson.optBoolean("isNeedFaceCompare");
                }
            }
            try {
                // With realAuth off, face compare is forced on regardless of the option: realAuth
                // false with isNeedFaceCompare false still calls setNeedFaceCompare(true).
                if (realAuth) {
                    mLivenessOperation.setNeedRealAuth(true);
                    mLivenessOperation.setNeedFaceCompare(isNeedFaceCompare);
                    mAuthEngine.startAuth(mCommonParam, isOcrFirst, mIdCardOperation, mLivenessOperation, this);
                } else {
                    mLivenessOperation.setNeedRealAuth(false);
                    mLivenessOperation.setNeedFaceCompare(true);
                    mAuthEngine.startAuth(mCommonParam, isOcrFirst, mIdCardOperation, mLivenessOperation, this);
                }
            } catch (Exception e) {
                errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(), "");
            }
        }
    }

    /**
     * 开始活检认证
     */
    public void jsmethod_startLiveness(UZModuleContext moduleContext) {
        // Mode 2 runs liveness alone; its reply is built with livenessToJSONObject in
        // notifyLivenessCompareResult.
        mMode = 2;
        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;
        if (creatCommonParms(moduleContext, false)) {
            ApiCloudLivenessEngine mLivenessEngine = new ApiCloudLivenessEngine();
            // creatLivenessEngine covers actionNum and actions; the compare options below are read
            // only here and only when livenessOperation is present.
            creatLivenessEngine(moduleContext, false);
            if (moduleContext.optJSONObject("livenessOperation") != null) {
                JSONObject livenessOperationJson = moduleContext.optJSONObject("livenessOperation");
                boolean isCompare = true;
                if (!livenessOperationJson.optString("isCompare").isEmpty()) {
                    isCompare = livenessOperationJson.optBoolean("isCompare");
                }
                mLivenessOperation.setCompare(isCompare);
                // compareImage is a Base64 string; a value base64ToBitmap cannot decode leaves the
                // compare image null.
                if (!livenessOperationJson.optString("compareImage").isEmpty()) {
                    mLivenessOperation.setCompareImage(base64ToBitmap(livenessOperationJson.optString("compareImage")));
                }
                // Code 2 is used when the key is absent or holds any other name, e.g.
                // "IMAGE_TYPE_X" gives 2, "IMAGE_TYPE_LIVE_FACE" gives 1 and
                // "IMAGE_TYPE_WATER_FACE" gives 3.
                int compareImageType = 2;
                if (!livenessOperationJson.optString("compareImageType").isEmpty()) {
                    if ("IMAGE_TYPE_LIVE_FACE".equals(livenessOperationJson.optString("compareImageType"))) {
                        compareImageType = 1;
                    } else if ("IMAGE_TYPE_WATER_FACE".equals(livenessOperationJson.optString("compareImageType"))) {
                        compareImageType = 3;
                    } else {
                        compareImageType = 2;
                    }
                }
                mLivenessOperation.setCompareImageType(compareImageType);
            }

            try {
                mLivenessEngine.startLiveness(mCommonParam, mLivenessOperation, this);
            } catch (Exception e) {
                errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(), "");
            }
        }
    }

    /**
     * 开始OCR认证
     */
    public void jsmethod_startOcr(UZModuleContext moduleContext) {
        // Mode 1 runs OCR alone; the ID-card notify methods decide which of their callbacks sends
        // the reply.
        mMode = 1;
        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;
        if (creatCommonParms(moduleContext, false)) {
            ApiCloudOcrEngine mOcrEngine = new ApiCloudOcrEngine();
            creatOcrEngine(moduleContext);
            try {
                mOcrEngine.startOCR(mCommonParam, mIdCardOperation, this);
            } catch (Exception e) {
                errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(), "");
            }
        }
    }

    /**
     * 开始人脸登录
     */
    public void jsmethod_startLogin(UZModuleContext moduleContext) {
        // Mode 4 is face login: common params are built in login mode and actionNum is stored with
        // setLoginActionNum.
        mMode = 4;
        idCardFrontInfo = null;
        idCardBackInfo = null;
        livenessCompareInfo = null;
        if (creatCommonParms(moduleContext, true)) {
            AuthEngine authEngine = new AuthEngine();
            creatLivenessEngine(moduleContext, true);
            try {
                authEngine.faceLogin(mCommonParam, mLivenessOperation, this);
            } catch (Exception e) {
                errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(), "");
            }
        }
    }

    /**
     * Saves the context first so that the error reply below reaches this caller, then copies
     * credentials and options from the call into a new CommonParam. A current Activity is required
     * as the engine context; without one it sends PRO_ERROR and returns false. In login mode the
     * notify URL and extension info are blanked and the user guide is turned off, whatever the
     * call passed.
     */
    private boolean creatCommonParms(UZModuleContext moduleContext, boolean isLogin) {
        boolean creatSuccess = false;
        this.uzModuleContext = moduleContext;
        String appKey = moduleContext.optString("appKey");
        String secretKey = moduleContext.optString("secretKey");
        String token = moduleContext.optString("token");
        String notifyUrl = moduleContext.optString("notifyUrl");
        String extensionInfo = moduleContext.optString("extensionInfo");
        String traceId = moduleContext.optString("traceId");
        // needUserGuide defaults to true when the key is absent.
        boolean needUserGuide = true;
        if (!moduleContext.optString("needUserGuide").isEmpty()) {
            needUserGuide = moduleContext.optBoolean("needUserGuide");
        }
        mCommonParam = new CommonParam();
        currentActivity = AppUtils.getCurrentActivity();
        if (currentActivity != null) {
            mCommonParam.setContext(currentActivity);//设置上下文
            mCommonParam.setAppKey(appKey);
            mCommonParam.setSecretKey(secretKey);
            mCommonParam.setToken(token);
            mCommonParam.setTraceId(traceId);
            if (isLogin) {// 人脸登录取消部分参数的设置
                mCommonParam.setNotifyUrl("");
                mCommonParam.setExtensionInfo("");
                mCommonParam.setNeedUserGuide(false);
            } else {
                mCommonParam.setNotifyUrl(notifyUrl);
                mCommonParam.setExtensionInfo(extensionInfo);
                mCommonParam.setNeedUserGuide(needUserGuide);
            }
            creatSuccess = true;
        } else {
            errorCallback(ErrorCode.PRO_ERROR.getCode(), ErrorCode.PRO_ERROR.getErrorDesp(), ErrorCode.PRO_ERROR.getErrorDetail(), "");
        }
        return creatSuccess;
    }

    /**
     * Builds a fresh IDCardOperation and keeps its own defaults when idCardOperation is absent.
     * Mode names match case-insensitively and map to engine mode codes; a missing or unknown name
     * gets the same code as FRONT_RECOGNIZE_BACK_RECOGNIZE.
     */
    private void creatOcrEngine(UZModuleContext moduleContext) {
        mIdCardOperation = new IDCardOperation();
        if (moduleContext.optJSONObject("idCardOperation") != null) {
            JSONObject idCardOperationJson = moduleContext.optJSONObject("idCardOperation");
            String mode = idCardOperationJson.optString("mode");
            if (mode.equalsIgnoreCase("FRONT_RECOGNIZE")) {
                mIdCardOperation.setMode(3);
            } else if (mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_DETECT")) {
                mIdCardOperation.setMode(19);
            } else if (mode.equalsIgnoreCase("FRONT_RECOGNIZE_BACK_RECOGNIZE")) {
                mIdCardOperation.setMode(51);
            } else if (mode.equalsIgnoreCase("BACK_RECOGNIZE")) {
                mIdCardOperation.setMode(48);
            } else {
                mIdCardOperation.setMode(51);
            }

            // displayInfo and modifyInfo are comma-separated integers, e.g. "1, 2,x" becomes the
            // set {1, 2, null}; a repeated value is stored once.
            if (!idCardOperationJson.optString("displayInfo").isEmpty()) {
                String[] displayInfos = idCardOperationJson.optString("displayInfo").split(",");
                Set<Integer> displayInfoSet = new HashSet<>();
                for (String info : displayInfos) {
                    displayInfoSet.add(parseListItem(info));
                }
                mIdCardOperation.setDisplayInfo(displayInfoSet);
            }

            if (!idCardOperationJson.optString("modifyInfo").isEmpty()) {
                String[] modifyInfos = idCardOperationJson.optString("modifyInfo").split(",");
                Set<Integer> modifyInfoSet = new HashSet<>();
                for (String info : modifyInfos) {
                    modifyInfoSet.add(parseListItem(info));
                }
                mIdCardOperation.setModifyInfo(modifyInfoSet);
            }
        }
    }

    /**
     * Builds a fresh LivenessOperation and leaves its defaults when livenessOperation is absent.
     */
    private void creatLivenessEngine(UZModuleContext moduleContext, boolean isLogin) {
        mLivenessOperation = new LivenessOperation();
        if (moduleContext.optJSONObject("livenessOperation") != null) {
            JSONObject livenessOperationJson = moduleContext.optJSONObject("livenessOperation");
            // optInt yields 0 for a missing or non-numeric actionNum, so 0 keeps the default;
            // login flows store the value with setLoginActionNum instead.
            if (livenessOperationJson.optInt("actionNum") != 0) {
                if (isLogin) {
                    mLivenessOperation.setLoginActionNum(livenessOperationJson.optInt("actionNum"));
                } else {
                    mLivenessOperation.setActionNum(livenessOperationJson.optInt("actionNum"));
                }
            }
            // actions uses the same comma-separated integer format as the ID-card lists.
            if (!livenessOperationJson.optString("actions").isEmpty()) {
                String[] actions = livenessOperationJson.optString("actions").split(",");
                Set<Integer> actionsSet = new HashSet<>();
                for (String action : actions) {
                    actionsSet.add(parseListItem(action));
                }
                mLivenessOperation.setActions(actionsSet);
            }
            // Action images are not saved whenever livenessOperation is given.
            mLivenessOperation.setSaveActionImage(false);
        }
    }

    /**
     * 逗号分隔列表的一项；不是整数时为null，由引擎的参数校验报参数无效
     */
    private static Integer parseListItem(String item) {
        try {
            // Trimming lets items with spaces, such as " 3", parse as 3.
            return Integer.parseInt(item.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /**
     * Decodes Base64 without line wrapping into a Bitmap; malformed Base64 returns null, and bytes
     * that do not form a decodable image also give null from BitmapFactory.
     */
    public static Bitmap base64ToBitmap(String base64Data) {
        byte[] bytes;
        try {
            bytes = Base64.decode(base64Data, Base64.NO_WRAP);
        } catch (IllegalArgumentException e) {
            return null;
        }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /**
     * 返回错误信息
     *
     * @param resultCode    错误码
     * @param resultMessage 错误信息
     * @param resultDetail  错误详细信息
     */
    @Override
    public void notifyEngineError(int resultCode, String resultMessage, String resultDetail) {
        // Engine-level errors carry no order id, so an empty one is sent.
        errorCallback(resultCode, resultMessage, resultDetail, "");
    }

    /**
     * 返回身份证正面信息
     *
     * @param resultCode     错误码
     * @param resultMessage  错误信息
     * @param resultDetail   错误明细
     * @param zqOrderId      模块订单号
     * @param idCardFrontInfo 身份证正面信息
     */
    @Override
    public void notifyIDCardFrontResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, IDCardFrontInfo idCardFrontInfo) {
        // A failure is answered at once with the engine's code and order id, and nothing is
        // cached.
        if (resultCode != ErrorCode.SUCCESS.getCode()) {
            errorCallback(resultCode, resultMessage, resultDetail, zqOrderId);
            return;
        }
        // The front info is cached for a later combined reply; it is answered directly only in OCR
        // mode, with mode code 3 and -1 among the display items.
        this.idCardFrontInfo = idCardFrontInfo;
        if (mMode == 1 && mIdCardOperation.getMode() == 3 && mIdCardOperation.getDisplayInfo().contains(-1)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                if (this.idCardFrontInfo != null) {
                    ret.put("idCardFrontInfo", this.idCardFrontInfo.toJSONObject());
                    // Bitmaps are recycled right after the info is serialized into the reply.
                    this.idCardFrontInfo.recycleBitmap();
                }
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyIDCardBackResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, IDCardBackInfo idCardBackInfo) {
        if (resultCode != ErrorCode.SUCCESS.getCode()) {
            errorCallback(resultCode, resultMessage, resultDetail, zqOrderId);
            return;
        }
        this.idCardBackInfo = idCardBackInfo;
        // In OCR mode with -1 among the display items, this callback sends the reply with any
        // cached front info; otherwise the result waits for a later callback.
        if (mMode == 1 && mIdCardOperation.getDisplayInfo().contains(-1)) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                if (idCardFrontInfo != null) {
                    ret.put("idCardFrontInfo", idCardFrontInfo.toJSONObject());
                    idCardFrontInfo.recycleBitmap();
                }
                if (this.idCardBackInfo != null) {
                    ret.put("idCardBackInfo", this.idCardBackInfo.toJSONObject());
                    this.idCardBackInfo.recycleBitmap();
                }
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void notifyIDCardModifyResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, NewIDCardInFo newIDCardInFo) {
        if (resultCode != ErrorCode.SUCCESS.getCode()) {
            errorCallback(resultCode, resultMessage, resultDetail, zqOrderId);
            return;
        }
        this.mNewIDCardInfo = newIDCardInFo;
        // In OCR mode this callback always replies with whatever front, back and modified info has
        // been cached; in series mode the data stays cached for the liveness reply.
        if (mMode == 1) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                if (idCardFrontInfo != null) {
                    ret.put("idCardFrontInfo", idCardFrontInfo.toJSONObject());
                    idCardFrontInfo.recycleBitmap();
                }
                if (idCardBackInfo != null) {
                    ret.put("idCardBackInfo", idCardBackInfo.toJSONObject());
                    idCardBackInfo.recycleBitmap();
                }
                if (mNewIDCardInfo != null) {
                    ret.put("newIDCardInfo", mNewIDCardInfo.toJSONObject());
                }
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 返回活检相关信息
     *
     * @param resultCode    错误码
     * @param resultMessage 错误信息
     * @param resultDetail  错误明细
     * @param zqOrderId     单号
     */
    @Override
    public void notifyLivenessCompareResult(int resultCode, String resultMessage, String resultDetail, String zqOrderId, LivenessCompareInfo livenessCompareInfo) {
        // Uses the livenessCompareInfo parameter, not the field. Mode 3 merges every cached
        // ID-card result with authToJSONObject, mode 4 uses faceLoginJSONObject, and any other
        // mode uses livenessToJSONObject.
        if (resultCode != ErrorCode.SUCCESS.getCode()) {
            errorCallback(resultCode, resultMessage, resultDetail, zqOrderId);
            return;
        }
        if (mMode == 3) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                if (idCardFrontInfo != null) {
                    ret.put("idCardFrontInfo", idCardFrontInfo.toJSONObject());
                    idCardFrontInfo.recycleBitmap();
                }
                if (idCardBackInfo != null) {
                    ret.put("idCardBackInfo", idCardBackInfo.toJSONObject());
                    idCardBackInfo.recycleBitmap();
                }
                if (mNewIDCardInfo != null) {
                    ret.put("newIDCardInfo", mNewIDCardInfo.toJSONObject());
                }
                ret.put("livenessCompareInfo", livenessCompareInfo.authToJSONObject());
                livenessCompareInfo.recycleBitmap();
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (mMode == 4) {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                ret.put("livenessCompareInfo", livenessCompareInfo.faceLoginJSONObject());
                livenessCompareInfo.recycleBitmap();
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            JSONObject ret = new JSONObject();
            try {
                ret.put("zqOrderId", zqOrderId);
                ret.put("livenessCompareInfo", livenessCompareInfo.livenessToJSONObject());
                livenessCompareInfo.recycleBitmap();
                uzModuleContext.success(ret, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds the error JSON and sends it through the saved context; a JSONException while building
     * only prints the trace, and the partly filled object is still sent.
     */
    protected void errorCallback(int resultCode, String resultMessage, String resultDetail, String zqOrderId) {
        JSONObject err = new JSONObject();
        try {
            err.put("resultCode", resultCode);
            err.put("resultMessage", resultMessage);
            err.put("resultDetail", resultDetail);
            err.put("zqOrderId", zqOrderId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        uzModuleContext.error(null, err, true);
    }

    /**
     * Replies with a fixed version string to the calling context rather than the saved one.
     */
    public void jsmethod_getVersion(UZModuleContext moduleContext){
        JSONObject ret = new JSONObject();
        try {
            ret.put("version","v4.1-20190403.001");
            moduleContext.success(ret,true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onClean() {
        // Releases the saved context when the module is cleaned up.
        if (uzModuleContext != null) {
            uzModuleContext = null;
        }
    }
}
