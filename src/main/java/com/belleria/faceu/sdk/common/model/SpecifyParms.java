/*
 * Serializable bag of settings that pages put into Intent extras under the key specify_parms, with
 * a plain getter and setter for each field and no other logic. Strings start empty, flags false,
 * numbers zero and the three sets as empty HashSets, so a fresh object holds no null until a
 * setter stores one. Setters keep the reference they are given and getters return the stored set
 * itself, so changing a returned set changes this object. ZQCardInfoActivity reads displayInfo and
 * modifyInfo as field numbers 1 to 8 and writes the confirmed id_no and name back before opening
 * the liveness page.
 */
package com.belleria.faceu.sdk.common.model;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * 引擎传给各页面的参数
 */
public class SpecifyParms implements Serializable {

    /**
     * Kept fixed so a copy written into a Bundle can be read back; changing it makes copies
     * serialized by an earlier build fail to deserialize.
     */
    private static final long serialVersionUID = 1L;

    /** 应用Key */
    private String appKey = "";
    /** 应用密钥 */
    private String secretKey = "";
    /** 临时授权token */
    private String token = "";
    /** 结果通知地址 */
    private String notifyUrl = "";
    /** 模块订单号 */
    private String zqOrderId = "";
    /** 是否认证流程(身份证+活体) */
    private boolean auth;
    /** 是否先身份证后活体 */
    private boolean ocr_first;
    /** 是否显示用户引导 */
    private boolean needUserGuide;
    /** 是否显示身份证识别结果页 */
    private boolean ocr_text_display;
    /** 结果页显示的字段 */
    private Set<Integer> displayInfo = new HashSet<>();
    /** 结果页可修改的字段 */
    private Set<Integer> modifyInfo = new HashSet<>();
    /** 身份证采集模式 */
    private int idCardOperation;
    /** 1-使用 newIdCardOperation 重新采集 */
    private int idCardOperationType;
    /** 重新采集的模式 */
    private int newIdCardOperation;
    /** 身份证重拍次数 */
    private int ocrRetryTimes;
    /** 活体动作数 */
    private int actionNum;
    /** 可选活体动作 */
    private Set<Integer> actions = new HashSet<>();
    /** 是否保存动作图片 */
    private boolean mySaveActionImage;
    /** 活体后是否与外部图片比对 */
    private boolean compare;
    /** 比对图片类型 */
    private int compareImageType;
    /** 是否返回人脸特征 */
    private int returnFeature;
    /** 实名认证时是否人脸比对 */
    private boolean needFaceCompare;
    /** 是否实名认证 */
    private boolean realAuth;
    /** 是否人脸登录 */
    private boolean login;
    /** 结果页确认的身份证号码 */
    private String id_no = "";
    /** 结果页确认的姓名 */
    private String name = "";

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getSecretKey() {
        return secretKey;
    }

    public void setSecretKey(String secretKey) {
        this.secretKey = secretKey;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getNotifyUrl() {
        return notifyUrl;
    }

    public void setNotifyUrl(String notifyUrl) {
        this.notifyUrl = notifyUrl;
    }

    /**
     * The order id keys TrackEventList and BitmapInstance lookups and is set as the order id of
     * every request built from these parameters.
     */
    public String getZqOrderId() {
        return zqOrderId;
    }

    public void setZqOrderId(String zqOrderId) {
        this.zqOrderId = zqOrderId;
    }

    /**
     * When false, ZQCardInfoActivity marks the modify request as the last step and closes the flow
     * after it is submitted.
     */
    public boolean isAuth() {
        return auth;
    }

    public void setAuth(boolean auth) {
        this.auth = auth;
    }

    /**
     * Only consulted in the auth flow: true sends the user from the result page to the liveness
     * page, false uploads the stored liveness images from the result page.
     */
    public boolean isOcr_first() {
        return ocr_first;
    }

    public void setOcr_first(boolean ocr_first) {
        this.ocr_first = ocr_first;
    }

    public boolean isNeedUserGuide() {
        return needUserGuide;
    }

    public void setNeedUserGuide(boolean needUserGuide) {
        this.needUserGuide = needUserGuide;
    }

    public boolean isOcr_text_display() {
        return ocr_text_display;
    }

    public void setOcr_text_display(boolean ocr_text_display) {
        this.ocr_text_display = ocr_text_display;
    }

    /**
     * ZQCardInfoActivity calls contains on this set with field numbers 1 to 8; a field whose
     * number is absent is hidden.
     */
    public Set<Integer> getDisplayInfo() {
        return displayInfo;
    }

    /**
     * The set given here is stored as is; it must be Serializable like the default HashSet or
     * writing this object into a Bundle fails, and a null set makes the contains checks throw.
     */
    public void setDisplayInfo(Set<Integer> displayInfo) {
        this.displayInfo = displayInfo;
    }

    /**
     * A field whose number is in this set is enabled on the result page, and only these fields
     * count as changed in postModify.
     */
    public Set<Integer> getModifyInfo() {
        return modifyInfo;
    }

    public void setModifyInfo(Set<Integer> modifyInfo) {
        this.modifyInfo = modifyInfo;
    }

    public int getIdCardOperation() {
        return idCardOperation;
    }

    public void setIdCardOperation(int idCardOperation) {
        this.idCardOperation = idCardOperation;
    }

    public int getIdCardOperationType() {
        return idCardOperationType;
    }

    public void setIdCardOperationType(int idCardOperationType) {
        this.idCardOperationType = idCardOperationType;
    }

    public int getNewIdCardOperation() {
        return newIdCardOperation;
    }

    public void setNewIdCardOperation(int newIdCardOperation) {
        this.newIdCardOperation = newIdCardOperation;
    }

    public int getOcrRetryTimes() {
        return ocrRetryTimes;
    }

    public void setOcrRetryTimes(int ocrRetryTimes) {
        this.ocrRetryTimes = ocrRetryTimes;
    }

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    /**
     * Returns the stored set, not a copy.
     */
    public Set<Integer> getActions() {
        return actions;
    }

    /**
     * Same rule as the other sets: the value must be Serializable and non-null for the pages that
     * read it.
     */
    public void setActions(Set<Integer> actions) {
        this.actions = actions;
    }

    public boolean isMySaveActionImage() {
        return mySaveActionImage;
    }

    public void setMySaveActionImage(boolean mySaveActionImage) {
        this.mySaveActionImage = mySaveActionImage;
    }

    public boolean isCompare() {
        return compare;
    }

    public void setCompare(boolean compare) {
        this.compare = compare;
    }

    public int getCompareImageType() {
        return compareImageType;
    }

    public void setCompareImageType(int compareImageType) {
        this.compareImageType = compareImageType;
    }

    public int getReturnFeature() {
        return returnFeature;
    }

    public void setReturnFeature(int returnFeature) {
        this.returnFeature = returnFeature;
    }

    /**
     * Read only when realAuth is true; it decides whether face_compare is added to the liveness
     * commands.
     */
    public boolean isNeedFaceCompare() {
        return needFaceCompare;
    }

    public void setNeedFaceCompare(boolean needFaceCompare) {
        this.needFaceCompare = needFaceCompare;
    }

    /**
     * Chooses between the real-auth command lists and the plain compare list when liveness images
     * are uploaded.
     */
    public boolean isRealAuth() {
        return realAuth;
    }

    public void setRealAuth(boolean realAuth) {
        this.realAuth = realAuth;
    }

    public boolean isLogin() {
        return login;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    public String getId_no() {
        return id_no;
    }

    /**
     * Filled from the confirmed result-page values just before the liveness page is opened.
     */
    public void setId_no(String id_no) {
        this.id_no = id_no;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
