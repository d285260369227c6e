/*
 * Receives the result of each IDCardOcrAsyncTask step: detect steps report only the order id, OCR
 * steps add parsed card data, and every failure gets the server's error code and message.
 */
package com.belleria.faceu.sdk.common.api;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

public interface IdCardOcrCallback {
    void notifyDetectFrontSuccess(String order_id);

    void notifyDetectBackSuccess(String order_id);

    /**
     * Gets the fields parsed from the reply's "data" object.
     */
    void notifyRecognizeFrontSuccess(String order_id, IDCardFrontInfo idCardFrontInfo);

    void notifyRecognizeBackSuccess(String order_id, IDCardBackInfo idCardBackInfo);

    void notifyDetectFrontFail(String order_id, String error_code, String error_msg);

    void notifyDetectBackFail(String order_id, String error_code, String error_msg);

    void notifyRecognizeFrontFail(String order_id, String error_code, String error_msg);

    void notifyRecognizeBackFail(String order_id, String error_code, String error_msg);

}
