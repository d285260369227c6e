/*
 * Identity-card service for the auth flows that runs the OCR request through FaceidAsyncTask,
 * adding its isRealAuth flag to the credentials and request held by IDCardService. The task
 * receives this service as its last argument.
 */
package com.belleria.faceu.sdk.common.service;

import android.content.Context;

import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.IdCardOcrRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/**
 * 认证流程(sdk_faceid / sdk_faceid_real_auth)中的身份证检测/识别服务
 */
public class FaceidIDCardService extends IDCardService {

    /**
     * Set once in the constructor and read only when the task is built.
     */
    boolean isRealAuth;

    public FaceidIDCardService(ZQEngineCallback zqEngineCallback, int runEnv, String appKey, String secretKey, String token, boolean isRealAuth, IdCardOcrRequest idCardOcrRequest) throws Exception {
        super(zqEngineCallback, runEnv, appKey, secretKey, token, idCardOcrRequest);
        this.isRealAuth = isRealAuth;
    }

    @Override
    public void invokeIDCardOcrAsyncTask(Context context) {
        mContext = context;
        FaceidAsyncTask faceidAsyncTask = new FaceidAsyncTask(context, this.runEnv, this.appKey, this.secretKey, this.token, this.isRealAuth, idCardOcrRequest, this);
        faceidAsyncTask.execute();
    }
}
