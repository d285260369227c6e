package com.belleria.faceu.sdk.common.api;

/**
 * LivenessAsyncTask calls notifyLivenessFail and the two four-argument notifyLivenessSuccess
 * overloads. With no face image, the int overload gets code 0. The remaining overloads are not
 * called from that class.
 */
public interface LivenessCallback {
    /**
     * 通知视频活体检测结果
     *
     * @param orderId    请求时传入的，用户标志本次检测过程
     * @param error_code 当前错误码
     * @param error_msg  当前错误信息
     */
    void notifyLivenessFail(String orderId, String error_code, String error_msg);

    void notifyLivenessSuccess(String orderId, String livenessScore);

    void notifyLivenessSuccess(String orderId, String livenessScore, String similarity);

    /**
     * 通知视频活体检测成功结果
     *
     * @param orderId       请求时传入的，用户标志本次检测过程
     * @param livenessScore 返回活体分数
     * @param similarity    相似度计算的分数
     * @param feature       活体人脸图像特征值
     */
    void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String feature);

    /**
     * 通知视频活体检测成功结果
     *
     * @param orderId       请求时传入的，用户标志本次检测过程
     * @param livenessScore 返回活体分数
     * @param feature       活体人脸图像特征值
     */
    void notifyLivenessSuccess(String orderId, String livenessScore, String feature, int code);

    /**
     * 通知视频活体检测成功结果
     *
     * @param orderId       请求时传入的，用户标志本次检测过程
     * @param livenessScore 返回活体分数
     */
    void notifyLivenessSuccess(String orderId, String livenessScore, String verifyStatus, String reason, String reasonCode, String realAuthSimilarity, String feature);

    /**
     * 通知视频活体检测成功结果
     *
     * @param orderId       请求时传入的，用户标志本次检测过程
     * @param livenessScore 返回活体分数
     */
    void notifyLivenessSuccess(String orderId, String livenessScore, String similarity, String verifyStatus, String reason, String reasonCode, String realAuthSimilarity, String feature);


}
