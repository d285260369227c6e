/*
 * Carries one liveness and comparison result and turns it into JSON at three levels.
 * faceLoginJSONObject holds the images, livenessToJSONObject adds the scores and feature string,
 * and authToJSONObject adds the verification fields. Each level starts from a fresh object built
 * by the level below. recycleBitmap frees the images, so it must come after any conversion that
 * reads them.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活体检测及比对结果<br/>
 *
 */
public class LivenessCompareInfo {

	/** 活体分数 */
	float livenessScore;

	/** 比对相似度 */
	float similarity;

	/** 实名核验状态 */
	int verifyStatus;

	/** 实名核验说明 */
	String reason = "";

	/** 实名核验原因码 */
	int reasonCode;

	/** 实名核验相似度 */
	float realAuthSimilarity;

	/** 活体人脸特征值 */
	String liveImageFeature = "";

	/** 活体人脸图像 */
	Bitmap faceImage;

	/** 动作图像 */
	Bitmap[] actionImages;

	public float getLivenessScore() {
		return livenessScore;
	}

	public void setLivenessScore(float livenessScore) {
		this.livenessScore = livenessScore;
	}

	public float getSimilarity() {
		return similarity;
	}

	public void setSimilarity(float similarity) {
		this.similarity = similarity;
	}

	public int getVerifyStatus() {
		return verifyStatus;
	}

	public void setVerifyStatus(int verifyStatus) {
		this.verifyStatus = verifyStatus;
	}

	public String getReason() {
		return reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	public int getReasonCode() {
		return reasonCode;
	}

	public void setReasonCode(int reasonCode) {
		this.reasonCode = reasonCode;
	}

	public float getRealAuthSimilarity() {
		return realAuthSimilarity;
	}

	public void setRealAuthSimilarity(float realAuthSimilarity) {
		this.realAuthSimilarity = realAuthSimilarity;
	}

	public String getLiveImageFeature() {
		return liveImageFeature;
	}

	public void setLiveImageFeature(String liveImageFeature) {
		this.liveImageFeature = liveImageFeature;
	}

	public Bitmap getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	public Bitmap[] getActionImages() {
		return actionImages;
	}

	public void setActionImages(Bitmap[] actionImages) {
		this.actionImages = actionImages;
	}

	/**
	 * 认证(身份证+活体)结果
	 */
	public JSONObject authToJSONObject() throws JSONException {
		// Built on the liveness result, so the auth JSON holds every liveness and face-login key
		// plus the four verification keys.
		JSONObject livenessCompareInfo = livenessToJSONObject();
		livenessCompareInfo.put("verifyStatus", this.verifyStatus);
		livenessCompareInfo.put("reason", this.reason);
		livenessCompareInfo.put("reasonCode", this.reasonCode);
		// Floats go through put(String, double); JSONObject rejects NaN or infinite values with a
		// JSONException, which propagates to the caller.
		livenessCompareInfo.put("realAuthSimilarity", this.realAuthSimilarity);
		return livenessCompareInfo;
	}

	/**
	 * 活体检测结果
	 */
	public JSONObject livenessToJSONObject() throws JSONException {
		// Each call re-encodes every image through faceLoginJSONObject, so converting the same
		// object at several levels repeats that work.
		JSONObject livenessCompareInfo = faceLoginJSONObject();
		livenessCompareInfo.put("livenessScore", this.livenessScore);
		livenessCompareInfo.put("similarity", this.similarity);
		livenessCompareInfo.put("liveImageFeature", this.liveImageFeature);
		return livenessCompareInfo;
	}

	/**
	 * 人脸登录结果
	 */
	public JSONObject faceLoginJSONObject() throws JSONException {
		JSONObject livenessCompareInfo = new JSONObject();
		livenessCompareInfo.put("faceImage", BitmapUtil.bitmapToBase64(this.faceImage));
		JSONArray actionImageArray = new JSONArray();
		// A null action array still produces the key, holding an empty JSON array.
		if (this.actionImages != null) {
			for (Bitmap actionImage : this.actionImages) {
				// The array keeps the same order as actionImages.
				actionImageArray.put(BitmapUtil.bitmapToBase64(actionImage));
			}
		}
		livenessCompareInfo.put("actionImages", actionImageArray);
		return livenessCompareInfo;
	}

	/**
	 * The references stay set after recycling, so the getters still return the bitmaps, but they
	 * can no longer be drawn or encoded.
	 */
	public void recycleBitmap() {
		if (faceImage != null) {
			// The isRecycled check means a repeated call does nothing more.
			if (!faceImage.isRecycled()) {
				faceImage.recycle();
			}
		}

		if (actionImages != null) {
			for (Bitmap actionImage : actionImages) {
				// Null slots in the array are skipped.
				if (actionImage != null && !actionImage.isRecycled()) {
					actionImage.recycle();
				}
			}
		}
	}
}
