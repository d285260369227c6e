/*
 * Result codes that each pair a numeric code with a description and a detail text. Every constant
 * uses the three-argument constructor with identical description and detail.
 */
package com.belleria.faceu.sdk.common.inf;

public enum ErrorCode {

	/** 执行成功 */
	SUCCESS(0, "执行成功", "执行成功"),
	/** 活体识别失败 */
	LIVENESS_DETECT_RECOGNIZE_ERROR(200001, "活体识别失败", "活体识别失败"),
	/** 活体错误次数超限 */
	USER_COUNTOUT(200002, "活体错误次数超限", "活体错误次数超限"),

	/** 扫描次数超限 */
	OCR_TIMESOUT(300001, "身份证扫描次数超限", "身份证扫描次数超限"),

	/** 参数无效 */
	PARAM_INVALID(900001, "参数无效", "参数无效"),
	/** 无网络连接 */
	NO_NETWORK(900002, "无网络连接", "无网络连接"),

	/** sdk授权失败 */
	AUTH_ERROR(900003, "sdk授权失败", "sdk授权失败"),

	/** 用户取消 */
	USER_CANCEL(900004, "用户取消", "用户取消"),

	/**打开摄像头失败*/
	CAMERA_ERROR(900005,"打开摄像头失败","打开摄像头失败"),

    /** 用户停留时间过长*/
	USER_TIMEOUT(900006,"用户操作超时","用户操作超时"),
	/** 处理错误 */
	PRO_ERROR(999999, "处理错误", "处理错误"),

	;

	private Integer code;

	private String errorDesp;

	private String errorDetail;

	private ErrorCode(Integer code, String errorDesp, String errorDetail) {
		this.code = code;
		this.errorDesp = errorDesp;
		this.errorDetail = errorDetail;
	}

	/**
	 * The two-argument form copies the description into the detail.
	 */
	private ErrorCode(Integer code, String errorDesp) {
		this.code = code;
		this.errorDesp = errorDesp;
		this.errorDetail = errorDesp;
	}

	/**
	 * Treats errorDesp as a format string; since no description here has format specifiers, the
	 * text comes back unchanged and any extra params are ignored.
	 */
	public String getErrMessage(Object... param) {
		return String.format(errorDesp, param);
	}

	public Integer getCode() {
		return this.code;
	}

	public String getErrorDesp() {
		return this.errorDesp;
	}

	public String getErrorDetail() {
		return this.errorDetail;
	}

}
