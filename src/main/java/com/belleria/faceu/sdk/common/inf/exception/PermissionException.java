/*
 * Checked exception that carries only a message and no cause.
 */
package com.belleria.faceu.sdk.common.inf.exception;

/**
 * 权限不足异常
 */
public class PermissionException extends Exception {

	private static final long serialVersionUID = 1L;

	public PermissionException(String message) {
		super(message);
	}
}
