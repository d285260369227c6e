/*
 * Sends one face-service request per task, either an ID card OCR step or a liveness check, and
 * passes the server's JSON reply to the matching callback. The constructor used decides the mode
 * through mIsIdCard, and only that constructor's request/callback pair is set. getUrl picks an
 * endpoint template from the environment and isRealAuth and puts the app key into it. getParam
 * collects the fields to sign in a JSONObject and signs them with HMAC-SHA1, keyed by the secret
 * key or, when that is empty, by the token. It then returns them as multipart parts with the JPEG
 * images. processResultObject turns the reply's success flag and data into one success or failure
 * notification.
 */
package com.belleria.faceu.sdk.common.api;

import android.content.Context;
import android.text.TextUtils;

import com.android.internal.http.multipart.ByteArrayPartSource;
import com.android.internal.http.multipart.FilePart;
import com.android.internal.http.multipart.Part;
import com.android.internal.http.multipart.StringPart;
import com.belleria.faceu.sdk.common.ZQLog;
import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills in the three hooks of ApiServiceAsyncTask (URL, multipart body, result handling) for the
 * face service.
 */
public  class FaceidAsyncTask extends ApiServiceAsyncTask {
	//online develop
	public static final String DEVELOP_FACEID_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String DEVELOP_FACEID_REAL_AUTH_URL = "http://172.26.12.130:8095/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	//online test
	public static final String TEST_FACEID_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String TEST_FACEID_REAL_AUTH_URL = "http://172.26.12.113:8095/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	//online pre
	public static final String PRE_FACEID_URL = "https://facetest.service.example/sdk/faceid/3.0/%s/sdk_faceid";
	public static final String PRE_FACEID_REAL_AUTH_URL = "https://facetest.service.example/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	//online release
	public static final String PRO_FACEID_URL = "https://face.service.example/sdk/faceid/3.0/%s/sdk_faceid";// sdk活体检测
	public static final String PRO_FACEID_REAL_AUTH_URL = "https://face.service.example/sdk/faceid/3.0/%s/sdk_faceid_real_auth";// sdk活体检测

	/**
	 * These are the relative path forms of the two endpoints, using the same %s app key slot as
	 * the full URLs above.
	 */
	private static final String FACEID_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid";
	private static final String FACEID_REAL_AUTH_URL_CONTEXT = "/sdk/faceid/3.0/%s/sdk_faceid_real_auth";
	
	/**
	 * Set only by the ID card constructor; for a liveness task these two stay null.
	 */
	IdCardOcrRequest mIdCardOcrRequest = null;
	IdCardOcrCallback mICardOcrCallback = null;

	/**
	 * Set only by the liveness constructor; for an ID card task these two stay null.
	 */
	LivenessRequest mLivenessRequest = null;
	LivenessCallback mLivenessCallback = null;

	/**
	 * Chooses the branch in both getParam and processResultObject, so it must agree with whichever
	 * request/callback pair is non-null.
	 */
	boolean mIsIdCard;

	/**
	 * ID card mode: stores the credentials and the environment code, then fixes mIsIdCard to true.
	 */
	public FaceidAsyncTask(Context context,int url_type, String appKey, String secretKey, String token,boolean isRealAuth,
			IdCardOcrRequest request, IdCardOcrCallback callback) {
		mContext = context;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mToken = token;
		mApiEnv = url_type;
		this.isRealAuth = isRealAuth;
		mIdCardOcrRequest = request;
		mICardOcrCallback = callback;
		mIsIdCard = true;
	}

	/**
	 * Liveness mode: stores the same credentials as the ID card constructor but fixes mIsIdCard to
	 * false.
	 */
	public FaceidAsyncTask(Context context,int url_type, String appKey, String secretKey, String token,boolean isRealAuth,
			LivenessRequest request, LivenessCallback callback) {
		mContext = context;
		mApiEnv = url_type;
		mAppKey = appKey;
		mSecretKey = secretKey;
		mToken = token;
		this.isRealAuth = isRealAuth;
		mLivenessRequest = request;
		mLivenessCallback = callback;
		mIsIdCard = false;
	}

	@Override
	String getUrl() {
		String contextUrl;
		if(isRealAuth){
			contextUrl = PRO_FACEID_REAL_AUTH_URL;
		}else{
			contextUrl = PRO_FACEID_URL;
		}
		if (mApiEnv == API_ENV_TEST) {
			if(isRealAuth){
				contextUrl = TEST_FACEID_REAL_AUTH_URL;
			}else{
				contextUrl = TEST_FACEID_URL;
			}
		} else if (mApiEnv == API_ENV_PRE) {
			if(isRealAuth){
				contextUrl = PRE_FACEID_REAL_AUTH_URL;
			}else{
				contextUrl = PRE_FACEID_URL;
			}
		} else if (mApiEnv == API_ENV_DEVELOP) {
			if(isRealAuth){
				contextUrl = DEVELOP_FACEID_REAL_AUTH_URL;
			}else{
				contextUrl = DEVELOP_FACEID_URL;
			}
		}

		// String.format writes a null app key as the text "null" in the path.
		return String.format(contextUrl, mAppKey);
	}

	@Override
	Part[] getParam() {
		if (mIsIdCard) {
			try {
				if (mIdCardOcrRequest != null) {
					JSONObject para = new JSONObject();
					// para holds exactly the fields covered by the signature. The nonce is read
					// back from para when the parts are built, so the signed nonce and the sent
					// nonce are the same value.
					para.put("signature_nonce", getSignatureNonce());
					para.put("order_id", mIdCardOcrRequest.orderId);
					para.put("command", mIdCardOcrRequest.commands);
					para.put("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0");
					// The token is signed, and later sent, only when there is no secret key; the
					// signing key below follows the same test.
					if(TextUtils.isEmpty(mSecretKey)){
						para.put("token", mToken);
					}
					// The string to sign is built from para with method "POST". The key is
					// mSecretKey, or mToken when mSecretKey is empty.
					String sign = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(para, "POST"),TextUtils.isEmpty(mSecretKey)?mToken:mSecretKey);

					// The front side uploads front_image and front_face_image; the back side
					// uploads only back_image.
					if (mIdCardOcrRequest.isFront) {
						if(TextUtils.isEmpty(mSecretKey)){
							// The string parts have to mirror the fields in para, and the token
							// part appears only in this no-secret variant, matching what was
							// signed. Every image file name is the current millisecond time plus
							// ".jpg".
							return new Part[] { new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
									new StringPart("token", mToken, "utf-8"),
									new FilePart("front_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.frontImage))),
									new FilePart("front_face_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.faceImage))) };
						}else{
							return new Part[] { new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
									new FilePart("front_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.frontImage))),
									new FilePart("front_face_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.faceImage))) };
						}
					} else {
						if(TextUtils.isEmpty(mSecretKey)){
							// Back side without a secret key: the same signed fields plus the
							// token, with the back image as the only file.
							return new Part[] { new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
									new StringPart("token", mToken, "utf-8"),
									new FilePart("back_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.backImage))) };
						}else{
							return new Part[] { new StringPart("order_id", mIdCardOcrRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mIdCardOcrRequest.commands),
									new StringPart("is_last_step", mIdCardOcrRequest.isLastStep ? "1" : "0"),
									new FilePart("back_image", new ByteArrayPartSource(
											String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mIdCardOcrRequest.backImage))) };
						}
					}
				}
			} catch (JSONException e) {
				// After logging, control falls through to the final return null, so the caller
				// gets no parts.
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		} else {
			try {
				if (mLivenessRequest != null) {
					JSONObject para = new JSONObject();
					para.put("signature_nonce", getSignatureNonce());
					para.put("order_id", mLivenessRequest.orderId);
					para.put("command", mLivenessRequest.commands);
					// modify_info is always signed and always sent, UTF-8 encoded.
					para.put("modify_info",mLivenessRequest.getModifyInfo());
					if(TextUtils.isEmpty(mSecretKey)){
						para.put("token", mToken);
					}
					// id_no and name are signed only when both are non-empty; if either is empty,
					// neither is signed or sent. The same test at the next condition must stay
					// identical, or the signature and the sent form will disagree.
					if (!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName())) {
						para.put("id_no", mLivenessRequest.getId_no());
						para.put("name", mLivenessRequest.getName());
					}
					para.put("is_last_step", mLivenessRequest.isLastStep ? "1" : "0");
					String sign = HmacSHA1Signer.signString(HmacSHA1Signer.composeStringToSign(para, "POST"), TextUtils.isEmpty(mSecretKey)?mToken:mSecretKey);
					// The identity fields are sent only in this branch, and name is encoded as
					// UTF-8.
					if (!TextUtils.isEmpty(mLivenessRequest.getId_no()) && !TextUtils.isEmpty(mLivenessRequest.getName())) {
						if(TextUtils.isEmpty(mSecretKey)){
							return new Part[] { new StringPart("order_id", mLivenessRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mLivenessRequest.commands),
									new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8"),
									new StringPart("id_no",mLivenessRequest.getId_no()),
									new StringPart("name", mLivenessRequest.getName(),"utf-8"),
									new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
									new StringPart("token", mToken,"utf-8"),
									new FilePart("live_image", new ByteArrayPartSource(String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mLivenessRequest.livenessImage))) };
						}else{
							return new Part[] { new StringPart("order_id", mLivenessRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mLivenessRequest.commands),
									new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8"),
									new StringPart("id_no",mLivenessRequest.getId_no()),
									new StringPart("name", mLivenessRequest.getName(),"utf-8"),
									new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
									new FilePart("live_image", new ByteArrayPartSource(String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mLivenessRequest.livenessImage))) };
						}
					}else{
						// No identity fields: only order, command, modify_info, step flag,
						// optional token and the live image.
						if(TextUtils.isEmpty(mSecretKey)){
							return new Part[] { new StringPart("order_id", mLivenessRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mLivenessRequest.commands),
									new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8"),
									new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
									new StringPart("token", mToken,"utf-8"),
									new FilePart("live_image", new ByteArrayPartSource(String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mLivenessRequest.livenessImage))) };
						}else{
							return new Part[] { new StringPart("order_id", mLivenessRequest.orderId),
									new StringPart("signature", sign),
									new StringPart("signature_nonce", para.getString("signature_nonce")),
									new StringPart("command", mLivenessRequest.commands),
									new StringPart("modify_info", mLivenessRequest.getModifyInfo(),"utf-8"),
									new StringPart("is_last_step", mLivenessRequest.isLastStep ? "1" : "0"),
									new FilePart("live_image", new ByteArrayPartSource(String.valueOf(System.currentTimeMillis()) + ".jpg",
											getBytesByBitmap(mLivenessRequest.livenessImage))) };
						}
					}
				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			} catch (UnsupportedEncodingException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
			}
		}
		// Reached when the mode's request is null or when a JSONException or
		// UnsupportedEncodingException was caught above.
		return null;
	}

	@Override
	void processResultObject(JSONObject resultObject) {
		ZQLog.d("FaceidAsyncTask",resultObject.toString());
		if (mIsIdCard) {
			try {
				if (mICardOcrCallback != null && mIdCardOcrRequest != null) {
					// The request type comes from the command string. A type that matches none of
					// the four cases produces no callback.
					int requestType = IdCardOcrRequest.parseCommands(mIdCardOcrRequest.commands);
					// A missing "success" key throws JSONException, which goes to the catch at the
					// end.
					if (resultObject.getBoolean("success")) {
						switch (requestType) {
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
							mICardOcrCallback.notifyDetectFrontSuccess(mIdCardOcrRequest.orderId);
							break;
						// Only the OCR cases read the "data" object; the detect cases report just
						// the order id.
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:// 识别到了
							mICardOcrCallback.notifyRecognizeFrontSuccess(mIdCardOcrRequest.orderId,
									IDCardFrontInfo.fromJson(resultObject.getJSONObject("data")));
							break;
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
							mICardOcrCallback.notifyDetectBackSuccess(mIdCardOcrRequest.orderId);
							break;
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:// 识别反面到了
							mICardOcrCallback.notifyRecognizeBackSuccess(mIdCardOcrRequest.orderId,
									IDCardBackInfo.fromJson(resultObject.getJSONObject("data")));
							break;
						}
					} else {
						// Failure replies must contain both "error_code" and "message", or the
						// catch below handles the reply.
						switch (requestType) {
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_DETECT:
							mICardOcrCallback.notifyDetectFrontFail(mIdCardOcrRequest.orderId,
									resultObject.getString("error_code"), resultObject.getString("message"));
							break;
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_FRONT_OCR:
							mICardOcrCallback.notifyRecognizeFrontFail(mIdCardOcrRequest.orderId,
									resultObject.getString("error_code"), resultObject.getString("message"));
							break;
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_DETECT:
							mICardOcrCallback.notifyDetectBackFail(mIdCardOcrRequest.orderId,
									resultObject.getString("error_code"), resultObject.getString("message"));
							break;
						case IdCardOcrRequest.REQUEST_TYPE_ID_CARD_BACK_OCR:
							mICardOcrCallback.notifyRecognizeBackFail(mIdCardOcrRequest.orderId,
									resultObject.getString("error_code"), resultObject.getString("message"));
							break;
						}
					}
				}
			} catch (JSONException e) {
				ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
				// The reply is replaced by the object from createSystemErrorResultObject and run
				// through this same method again.
				processResultObject(createSystemErrorResultObject());
			}

		} else {
			// Nothing is reported when the liveness request or its callback is null.
			if (mLivenessRequest != null && mLivenessCallback != null) {
				try {
					if (resultObject.getBoolean("success")) {
						// These two flags choose among the notifyLivenessSuccess overloads below.
						boolean similarity_flag = resultObject.getJSONObject("data").has("similarity");
						boolean liveness_score_flag  = resultObject.getJSONObject("data").has("liveness_score");
						String live_image_feature;
						try {
							// A missing live_image_feature is passed on as an empty string instead
							// of failing the whole reply.
							live_image_feature = resultObject.getJSONObject("data").getString("live_image_feature");
						}catch (JSONException e){
							live_image_feature = "";
						}
						if(isRealAuth) {
							String reason_code;
							try {
								// A missing reason_code is passed on as "-1".
								reason_code = resultObject.getJSONObject("data").getString("reason_code");
							}catch (JSONException e){
								reason_code = "-1";
							}
							try {
								// Any verify_status other than 1 clears the feature, so it is
								// returned only when verification passed. If verify_status is
								// missing, the feature stays as read, but the
								// getString("verify_status") calls below will then throw.
								int verify_status = resultObject.getJSONObject("data").getInt("verify_status");
								if (!(verify_status == 1)) {
									live_image_feature = "";
								}
							}catch (JSONException e){

							}
							// In real-auth mode, "verify_status", "reason" and
							// "real_auth_similarity" are required. A missing liveness_score is
							// replaced by "0" only when similarity is present.
							if (similarity_flag) {
								if(liveness_score_flag){
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
											resultObject.getJSONObject("data").getString("liveness_score"),
											resultObject.getJSONObject("data").getString("similarity"),
											resultObject.getJSONObject("data").getString("verify_status"),
											resultObject.getJSONObject("data").getString("reason"),
											reason_code,
											resultObject.getJSONObject("data").getString("real_auth_similarity"),
											live_image_feature);
								}else{
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
											"0",
											resultObject.getJSONObject("data").getString("similarity"),
											resultObject.getJSONObject("data").getString("verify_status"),
											resultObject.getJSONObject("data").getString("reason"),
											reason_code,
											resultObject.getJSONObject("data").getString("real_auth_similarity"),
											live_image_feature);
								}
							} else {
								// With no similarity, this overload reads liveness_score directly,
								// so a reply that has neither key ends in the catch below.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
										resultObject.getJSONObject("data").getString("liveness_score"),
										resultObject.getJSONObject("data").getString("verify_status"),
										resultObject.getJSONObject("data").getString("reason"),
										reason_code,
										resultObject.getJSONObject("data").getString("real_auth_similarity"),
										live_image_feature);
							}

						}else{
							// In plain mode only liveness_score, similarity and the feature are
							// passed on, and the same "0" substitution applies.
							if (similarity_flag) {
								if (liveness_score_flag) {
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
											resultObject.getJSONObject("data").getString("liveness_score"),
											resultObject.getJSONObject("data").getString("similarity"),
											live_image_feature);
								}else{
									mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
											"0",
											resultObject.getJSONObject("data").getString("similarity"),
											live_image_feature);
								}
							} else {
								// The four-argument overload takes the feature before the
								// score-free position and a trailing int 0; it is used only when
								// similarity is absent.
								mLivenessCallback.notifyLivenessSuccess(mLivenessRequest.orderId,
										resultObject.getJSONObject("data").getString("liveness_score"),
										live_image_feature,
										0);
							}
						}
					} else {
						// Any reply whose success flag is false reports the server's error_code
						// and message unchanged.
						mLivenessCallback.notifyLivenessFail(mLivenessRequest.orderId,
								resultObject.getString("error_code"), resultObject.getString("message"));
					}
				} catch (JSONException e) {
					ZQLog.e("ApiServiceAsyncTask", e.getMessage(), e);
					// As in the ID card branch, a malformed liveness reply is replaced by the
					// system error object and processed again.
					processResultObject(createSystemErrorResultObject());
				}
			}
		}

	}

}
