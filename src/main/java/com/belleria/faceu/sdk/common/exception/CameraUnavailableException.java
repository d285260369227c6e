/*
 * Unchecked exception type for a camera that cannot be used; it carries no message or extra state.
 */
package com.belleria.faceu.sdk.common.exception;

/**
 * 摄像头不可用异常
 *
 */
public class CameraUnavailableException extends RuntimeException {

	private static final long serialVersionUID = 1L;

}
