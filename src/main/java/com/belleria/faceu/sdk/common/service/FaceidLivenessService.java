/*
 * Liveness service for the auth flows that runs the liveness request through FaceidAsyncTask,
 * adding its isRealAuth flag to the credentials and request held by LivenessService. The task
 * receives this service as its last argument.
 */
package com.belleria.faceu.sdk.common.service;

import android.content.Context;

import com.belleria.faceu.sdk.common.api.FaceidAsyncTask;
import com.belleria.faceu.sdk.common.api.LivenessRequest;
import com.belleria.faceu.sdk.common.inf.ZQEngineCallback;

/**
 * 认证流程(sdk_faceid / sdk_faceid_real_auth)中的活体检测服务
 */
public class FaceidLivenessService extends LivenessService {

    boolean isRealAuth;

    /**
     * zqTraceId goes only to the base constructor; the task built later is not given it directly.
     */
    public FaceidLivenessService(ZQEngineCallback zqEngineCallback, int runEnv, String appKey, String secretKey, String token, boolean isRealAuth, String zqTraceId, LivenessRequest livenessRequest) throws Exception {
        super(zqEngineCallback, runEnv, appKey, secretKey, token, zqTraceId, livenessRequest);
        this.isRealAuth = isRealAuth;
    }

    @Override
    public void invokeLivenessAsyncTask(Context context) {
        mContext = context;
        FaceidAsyncTask faceidAsyncTask = new FaceidAsyncTask(context, this.runEnv, this.appKey, this.secretKey, this.token, this.isRealAuth, livenessRequest, this);
        faceidAsyncTask.execute();
    }
}
