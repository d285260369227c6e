/*
 * Receives auth results: an order id on success, or an error code and message.
 */
package com.belleria.faceu.sdk.common.api;

public interface SdkAuthCallback {
    public void notifyAuthSuccess(String orderId);

    public void notifyAuthFail(String errCode, String errmsg);
}
