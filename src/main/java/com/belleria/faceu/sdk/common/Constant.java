/*
 * Names the native library that the SDK's wrapper classes load, which can be switched at runtime,
 * and defines string tags for tracking events through the SDK's steps.
 */
package com.belleria.faceu.sdk.common;

public class Constant {
    /**
     * Defaults to the same value as LIB_OCR. FaceLiveness reads it in a static initializer, so
     * setLibName only affects that class if it is called before the class is first loaded.
     */
    private static String libName = "zqzn_faceu_ocr";
    public final static String LIB_OCR = "zqzn_faceu_ocr";
    public final static String LIB_LIVENESS = "zqzn_faceu_liveness";
    public final static String LIB_OCR_LIVENESS = "zqzn_faceu_ocr_liveness";
    public final static String LIB_AUTH = "zqzn_faceu_auth";

    public static String getLibName() {
        return libName;
    }

    /**
     * No check is made. The value goes to System.loadLibrary, which expects the bare name, e.g.
     * "zqzn_faceu_auth" resolves to libzqzn_faceu_auth.so.
     */
    public static void setLibName(String libName) {
        Constant.libName = libName;
    }
    /** ----initTag-----start----- **/
    public final static String SDK_INIT = "sdk_init";//初始化
    public final static String LIVENESS_DETECT = "liveness_detect";//活体检测环节
    public final static String ID_CARD_FRONT_DETECT = "id_card_front_detect";//身份证正面检测环节
    public final static String ID_CARD_FRONT_OCR = "id_card_front_ocr";//身份证正面ocr环节
    public final static String ID_CARD_BACK_DETECT = "id_card_back_detect";//身份证背面检测环节
    public final static String ID_CARD_BACK_OCR = "id_card_back_ocr";//身份证背面ocr环节
    public final static String RESULT_PAGE = "result_page";//信息结果页面使用埋点

    /**
     * These tags mark user actions: closing, tapping prompts, starting liveness and completing
     * each liveness action.
     */
    public final static String SDK_CLOSE = "sdk_close";//关闭sdk页面埋点

    public final static String ERROR_TIPS_CLICK = "error_tips_click";//人脸图片错误提示点击埋点
    public final static String LICENSE_CLICK = "license_click";//未获得video页面使用权限点击确定的埋点
    public final static String LIVENESS_START_CLICK = "liveness_start_click";//video页面开始活体检测按钮的点击埋点
    public final static String LIVENESS_ACTION_BLINK = "liveness_action_blink";//眨眼活体操作完成埋点
    public final static String LIVENESS_ACTION_SMILE = "liveness_action_smile";//微笑活体操作完成埋点
    public final static String LIVENESS_ACTION_LEFT = "liveness_action_left";//左摇头活体操作完成埋点
    public final static String LIVENESS_ACTION_RIGHT = "liveness_action_right";//右摇头活体操作完成埋点
    public final static String LIVENESS_ACTION_LEFT_RIGHT = "liveness_action_left_right";//摇头活体操作完成埋点

    /**
     * Each tag marks an edit to one field on the result page.
     */
    public final static String RESULT_PAGE_NAME = "result_page_name";//结果页姓名修改使用
    public final static String RESULT_PAGE_GENDER = "result_page_gender";//性别修改使用
    public final static String RESULT_PAGE_RACE = "result_page_race";//民族修改使用
    public final static String RESULT_PAGE_BIRTH = "result_page_birth";//出生修改使用
    public final static String RESULT_PAGE_ADDRESS = "result_page_address";//住址修改使用
    public final static String RESULT_PAGE_ID_NO = "result_page_id_no";//号码修改使用
    public final static String RESULT_PAGE_ISSUEDBY = "result_page_issuedBy";//签发机关修改使用
    public final static String RESULT_PAGE_VALIDDATE = "result_page_validDate";//有效期限修改使用

}
