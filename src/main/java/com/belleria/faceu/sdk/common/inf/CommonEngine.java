/*
 * Shared pre-start checks for engine subclasses: each check runs a validator, catches what it
 * throws, logs it, reports an ErrorCode through ZQEngineCallback.notifyEngineError, and returns
 * false instead of rethrowing. checkEngine runs the parameter check, the permission hook and the
 * network check in that order, and the first failure skips the rest. checkLivenessOperation picks
 * the login or normal action rules and then checks the compare image. checkSdkAuth starts an auth
 * task using the static run environment, and doSdkAuthFailed reports its failure as AUTH_ERROR.
 * The run environment is static, so every instance shares it.
 */
package com.belleria.faceu.sdk.common.inf;

import android.content.Context;
import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.api.ApiServiceAsyncTask;
import com.belleria.faceu.sdk.common.api.SdkAuthAsyncTask;
import com.belleria.faceu.sdk.common.api.SdkAuthCallback;
import com.belleria.faceu.sdk.common.inf.exception.NetworkException;
import com.belleria.faceu.sdk.common.inf.exception.ParamInvalidException;
import com.belleria.faceu.sdk.common.inf.exception.PermissionException;
import com.belleria.faceu.sdk.common.tool.AppUtils;

import java.util.Set;

/**
 * 引擎类,实现公共方法<br/>
 * 
 */
public class CommonEngine {
	
	/**
	 * 引擎执行状态,以及错误信息处理回调
	 */
	public static ZQEngineCallback zqEngineCallback;
	
	/**
	 * 运行环境
	 */
	private static int runEnv = ApiServiceAsyncTask.API_ENV_PRO;
	
	/**
	 * Built from CommonEngine.class rather than getClass(), so subclasses log under this same tag.
	 */
	String TAG = CommonEngine.class.getSimpleName();
	

	/**
	 * 校验公共参数
	 * @param commonParam
	 * @throws ParamInvalidException
	 */
	protected void checkCommonParamValid(CommonParam commonParam,
			ZQEngineCallback callback) throws ParamInvalidException {
		// commonParam is checked before callback, so when both are null the message names
		// commonParam.
		if (commonParam == null) {
			throw new ParamInvalidException("commonParam为空");
		}
		
		if (callback == null) {
			throw new ParamInvalidException("callback为空");
		}
		// Field-level rules are left to CommonParam itself; any ParamInvalidException it throws
		// propagates to the caller.
		commonParam.checkParamValid();
	}

	/**
	 * 摄像头权限检查(已废弃,不做任何检查)
	 * @param context
	 * @throws PermissionException
	 */
	@Deprecated
	protected void checkCameraPermission(Context context)
			throws PermissionException {
	}

	/**
	 * 检查是否有网络连接
	 * @throws NetworkException
	 */
	protected void checkNetwork(Context context) throws NetworkException {
		if (!AppUtils.isNetworkConnected(context)) {
			throw new NetworkException("无网络连接");
		}
	}

	/**
	 * commonParam must be non-null because its fields are read directly; this method returns
	 * nothing, so the outcome reaches the caller only through authCallback.
	 */
	protected void checkSdkAuth(CommonParam commonParam, String serviceCode, String sdk_params,
			SdkAuthCallback authCallback) {
		// 鉴权处理
		SdkAuthAsyncTask sdkAuthAsyncTask = new SdkAuthAsyncTask(
				commonParam.context, getRunEnv(), commonParam.appKey,
				commonParam.getSecretKey(), commonParam.token,
				serviceCode, commonParam.traceId, commonParam.notifyUrl, sdk_params, authCallback);

		sdkAuthAsyncTask.execute();
	}
	

	protected void doSdkAuthFailed(String errorCode, String errorMessage, ZQEngineCallback callback)
	{
		// Logs the server's code and message, but the callback receives the fixed AUTH_ERROR code
		// with the server message as detail.
		ZQLog.w(TAG, String.format("鉴权失败[%s:%s]", errorCode, errorMessage));
		 
		// Catching Throwable keeps a failing or null callback from escaping; the failure is only
		// logged.
		try {
			callback.notifyEngineError(
					ErrorCode.AUTH_ERROR.getCode(),
					ErrorCode.AUTH_ERROR.getErrorDesp(), errorMessage);
		} catch (Throwable ee) {
			ZQLog.w(TAG, ee.getMessage(), ee);
		}
		
	}
	
	/**
	 * 启动前的环境检测
	 * @param commonParam
	 * @param callback
	 * @return
	 */
	protected boolean checkEngine(CommonParam commonParam,
			ZQEngineCallback callback) {
		// Order matters: parameters are validated first, so the later steps can call
		// commonParam.getContext() without a null check.
		try {

			// 检查公共参数
			checkCommonParamValid(commonParam, callback);

			// 检查摄像头权限
			checkCameraPermission(commonParam.getContext());

			// 检测网络
			checkNetwork(commonParam.getContext());
			
			// Reached only when all three checks pass without throwing.
			return true;
			
		} catch (ParamInvalidException e) {
			
			ZQLog.w(TAG, e.getMessage(), e);
			
			try {
				callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),
						ErrorCode.PARAM_INVALID.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, e.getMessage(), e);
			}
			
		} catch (PermissionException e) {
			// A permission failure is logged without notifying the callback and falls through to
			// return false.
			ZQLog.w(TAG, e.getMessage(), e);
		} catch (NetworkException e) {
			ZQLog.w(TAG, e.getMessage(), e);
			try {
				callback.notifyEngineError(ErrorCode.NO_NETWORK.getCode(),
						ErrorCode.NO_NETWORK.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, ee.getMessage(), ee);
			}
			
		} catch (Exception e) {
			
			ZQLog.w(TAG, e.getMessage(), e);
			
			try {
				callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),
						ErrorCode.PRO_ERROR.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, ee.getMessage(), ee);
			}
		}

		// Every catch branch ends here, so any failure yields false after at most one
		// notification.
		return false;
	}
	
	
	/**
	 * 检查是否启动身份证运算
	 * @param useType
	 * @param idCardOperation
	 * @param callback
	 */

	protected boolean checkIDcardOpertion(int useType, IDCardOperation idCardOperation,
			ZQEngineCallback callback) {
		try {
			
			// useType 0 selects the general rules, 1 the auth rules, and any other value (for
			// example 2 or -1) the API cloud rules.
			if (useType == 0) {
				IDCardOperation.checkValid(idCardOperation.getMode());
			} else if (useType == 1) {
				IDCardOperation.checkValidForAuth(idCardOperation.getMode());
			} else {
				IDCardOperation.checkValidApiCloud(idCardOperation.getMode());
			}

			// The display-info and modify-info checks run only after the mode check passes; the
			// modify check also receives the display info.
			IDCardOperation.checkDisplayInfoValid(idCardOperation.getMode(),
					idCardOperation.getDisplayInfo());
			
			IDCardOperation.checkModifyInfoValid(idCardOperation.getMode(),
					idCardOperation.getDisplayInfo(), idCardOperation.getModifyInfo());
			
		} catch (ParamInvalidException e) {
			ZQLog.w(TAG, e.getMessage(), e);
			try {
				callback.notifyEngineError(ErrorCode.PARAM_INVALID.getCode(),
						ErrorCode.PARAM_INVALID.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, e.getMessage(), e);
			}
			
			return false;
		} catch (Exception e) {
			ZQLog.w(TAG, e.getMessage(), e);
			try {
				callback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),
						ErrorCode.PRO_ERROR.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, ee.getMessage(), ee);
			}
			return false;
		}
		
		return true;
	}

	
	/**
	 * 
	 * @param isLogin
	 * @param livenessOperation
	 * @param zqEngineCallback
	 * @return
	 */
	protected boolean checkLivenessOperation(boolean isLogin, LivenessOperation livenessOperation,
			ZQEngineCallback zqEngineCallback) {
		// Login mode validates the login action count and set; otherwise the normal action count
		// and set are used.
		boolean checkOk = false;
		if (isLogin) {
			checkOk = checkLivenessOperation(true, livenessOperation.getLoginActionNum(),
					livenessOperation.getLoginActions(), zqEngineCallback);
		} else {
			checkOk = checkLivenessOperation(false, livenessOperation.getActionNum(), livenessOperation.getActions(),
					zqEngineCallback);
		}
		
		// The compare image is checked only after the action check passes; for example, an invalid
		// action set reports PARAM_INVALID once and returns false without touching the image.
		if (checkOk) {
			checkOk = checkCompareImageValid(livenessOperation.isCompare(), livenessOperation.getCompareImage(), 
					livenessOperation.getCompareImageType(), zqEngineCallback);
		}
		
		return checkOk;
	}
	
	/**
	 * 
	 * @param isLogin
	 * @param actionNum
	 * @param actions
	 * @return
	 */
	protected boolean checkLivenessOperation(boolean isLogin, int actionNum, Set<Integer> actions,
			ZQEngineCallback zqEngineCallback) {

		// The login and normal paths use different static validators on LivenessOperation; both
		// signal failure by throwing ParamInvalidException.
		try {
			if (isLogin) {
				LivenessOperation.checkLoginActionValid(actionNum, actions);
			} else {
				LivenessOperation.checkActionValid(actionNum, actions);
			}
		} catch (ParamInvalidException e) {
			ZQLog.w(TAG, e.getMessage(), e);
			try {
				zqEngineCallback.notifyEngineError(
						ErrorCode.PARAM_INVALID.getCode(),
						ErrorCode.PARAM_INVALID.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, e.getMessage(), e);
			}
			return false;
			
		} catch (Exception e) {
			ZQLog.w(TAG, e.getMessage(), e);
			try {
				zqEngineCallback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),
						ErrorCode.PRO_ERROR.getErrorDesp(), e.getMessage());
			} catch (Throwable ee) {
				ZQLog.w(TAG, ee.getMessage(), ee);
			}
			return false;
		}
		
		return true;
	}
	
	/**
	 * When isCompare is false the method returns true without inspecting the image, so a null
	 * compareImage is accepted in that case.
	 */
	protected boolean checkCompareImageValid(boolean isCompare, Bitmap compareImage, 
			int compareImageType, ZQEngineCallback zqEngineCallback) {
		boolean checkOk = true;
		
		if (isCompare) {
			try {
				LivenessOperation.checkCompareImageValid(compareImage,
						compareImageType);
			} catch (ParamInvalidException e) {
				ZQLog.w(TAG, e.getMessage(), e);
				try {
					zqEngineCallback.notifyEngineError(
							ErrorCode.PARAM_INVALID.getCode(),
							ErrorCode.PARAM_INVALID.getErrorDesp(), e.getMessage());
					
				} catch (Throwable ee) {
					ZQLog.w(TAG, ee.getMessage(), ee);
				}
				checkOk = false;
				
			} catch (Exception e) {
				ZQLog.w(TAG, e.getMessage(), e);
				try {
					zqEngineCallback.notifyEngineError(ErrorCode.PRO_ERROR.getCode(),
							ErrorCode.PRO_ERROR.getErrorDesp(), e.getMessage());
				} catch (Throwable ee) {
					ZQLog.w(TAG, ee.getMessage(), ee);
				}
				checkOk = false;
			}
		}
		
		return checkOk;
	}
	

	/**
	 * Static and unchecked: the value set here is used by every later checkSdkAuth call from any
	 * instance.
	 */
	public static void setRunEnv(int _runEnv) {
		runEnv = _runEnv;
	}

	public static int getRunEnv() {
		return runEnv;
	}

}
