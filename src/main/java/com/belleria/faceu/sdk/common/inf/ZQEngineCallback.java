package com.belleria.faceu.sdk.common.inf;

import com.belleria.faceu.sdk.common.model.NewIDCardInFo;

/**
 * 引擎回调：引擎执行状态、错误信息及采集结果<br/>
 *
 */
public interface ZQEngineCallback {

	/**
	 * 引擎错误
	 */
	void notifyEngineError(int resultCode, String resultMessage, String resultDetail);

	/**
	 * 身份证正面结果
	 */
	void notifyIDCardFrontResult(int resultCode, String resultMessage, String resultDetail,
			String zqOrderId, IDCardFrontInfo idCardFrontInfo);

	/**
	 * 身份证反面结果
	 */
	void notifyIDCardBackResult(int resultCode, String resultMessage, String resultDetail,
			String zqOrderId, IDCardBackInfo idCardBackInfo);

	/**
	 * 用户修改后的身份证信息
	 */
	void notifyIDCardModifyResult(int resultCode, String resultMessage, String resultDetail,
			String zqOrderId, NewIDCardInFo newIDCardInFo);

	/**
	 * 活体检测及比对结果
	 */
	void notifyLivenessCompareResult(int resultCode, String resultMessage, String resultDetail,
			String zqOrderId, LivenessCompareInfo livenessCompareInfo);
}
