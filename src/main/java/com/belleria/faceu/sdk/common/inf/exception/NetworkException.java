/*
 * Checked exception with only a message; callers must catch or declare it.
 */
package com.belleria.faceu.sdk.common.inf.exception;

/**
 * 无网络连接异常
 */
public class NetworkException extends Exception {

	private static final long serialVersionUID = 1L;

	public NetworkException(String message) {
		super(message);
	}
}
