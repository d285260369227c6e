/*
 * Unchecked exception raised by the SDK's native-backed wrappers, e.g. when OCR is used before a
 * successful init.
 */
package com.belleria.faceu.sdk.common;

/**
 * Native exception
 */

public class NativeException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    public NativeException(String error) {
        super(error);
    }

    @Override
    public String toString() {
        return "NativeException [" + super.toString() + "]";
    }
}
