/*
 * Holds the caller's base settings for starting verification: context, app key, credentials,
 * tracing and notification values, a guide flag and a module order id. The fields are
 * package-private and set through setters. checkParamValid validates the required ones before use,
 * and zqOrderId stays empty until setZqOrderId is called.
 */
package com.belleria.faceu.sdk.common.inf;

import android.content.Context;
import android.text.TextUtils;

import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;

/**
 * 基础参数封装类<br/>
 *
 */
public class CommonParam {

	/** 上下文(发起认证的Activity) */
	Context context;

	/** 应用Key */
	String appKey = "";

	/** 应用密钥 */
	String secretKey = "";

	/** 临时授权token(无密钥时使用) */
	String token = "";

	/** 调用方跟踪号 */
	String traceId = "";

	/** 结果通知地址 */
	String notifyUrl = "";

	/** 扩展信息 */
	String extensionInfo = "";

	/** 是否显示用户引导 */
	boolean needUserGuide = true;

	/** 模块订单号(鉴权成功后设置) */
	String zqOrderId = "";

	/**
	 * 校验参数：上下文、应用Key必填，密钥与token至少一个
	 * @throws ParamInvalidException
	 */
	public void checkParamValid() throws ParamInvalidException {
		// The checks run in order and stop at the first failure, so the exception message names
		// only the first problem found.
		if (context == null) {
			throw new ParamInvalidException("context为空");
		}
		// TextUtils.isEmpty treats null and "" alike, so a key set to null fails here rather than
		// later.
		if (TextUtils.isEmpty(appKey)) {
			throw new ParamInvalidException("appKey为空");
		}
		// Passes when at least one of the two credentials is non-empty; both may be set.
		if (TextUtils.isEmpty(secretKey) && TextUtils.isEmpty(token)) {
			throw new ParamInvalidException("secretKey和token不能同时为空");
		}
	}

	/**
	 * Returns the stored Context as given, often an Activity; while this object is held, that
	 * Context is held too.
	 */
	public Context getContext() {
		return context;
	}

	public void setContext(Context context) {
		this.context = context;
	}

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

	/**
	 * traceId has no getter in this class, so only code in the same package can read the field.
	 */
	public void setTraceId(String traceId) {
		this.traceId = traceId;
	}

	public String getNotifyUrl() {
		return notifyUrl;
	}

	public void setNotifyUrl(String notifyUrl) {
		this.notifyUrl = notifyUrl;
	}

	public String getExtensionInfo() {
		return extensionInfo;
	}

	public void setExtensionInfo(String extensionInfo) {
		this.extensionInfo = extensionInfo;
	}

	public boolean isNeedUserGuide() {
		return needUserGuide;
	}

	public void setNeedUserGuide(boolean needUserGuide) {
		this.needUserGuide = needUserGuide;
	}

	public String getZqOrderId() {
		return zqOrderId;
	}

	/**
	 * Until this is called, getZqOrderId returns the initial empty string.
	 */
	public void setZqOrderId(String zqOrderId) {
		this.zqOrderId = zqOrderId;
	}
}
