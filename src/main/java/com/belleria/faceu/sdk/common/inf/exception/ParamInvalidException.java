/*
 * Checked exception whose message names the first invalid parameter the validators found.
 */
package com.belleria.faceu.sdk.common.inf.exception;

/**
 * 参数无效异常
 */
public class ParamInvalidException extends Exception {

	private static final long serialVersionUID = 1L;

	public ParamInvalidException(String message) {
		super(message);
	}
}
