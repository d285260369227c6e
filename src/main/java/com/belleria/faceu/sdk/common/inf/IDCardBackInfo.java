/*
 * Holds the text fields from the back of an ID card plus an optional image. fromJson reads
 * snake_case keys, while toJSONObject writes camelCase keys plus a base64 image, so its output
 * does not round-trip through fromJson. The bitmap is transient, so Java serialization drops it.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证反面信息<br/>
 * 
 */
public class IDCardBackInfo implements Serializable {

	/** 签发机关 */
	String issuedBy = "";

	/** 有效期限 */
	String validDate = "";

	/** 身份证反面照片 */
	transient Bitmap cardImage;

	public static IDCardBackInfo fromJson(JSONObject backInfo) throws JSONException {

		IDCardBackInfo idCardBackInfo = new IDCardBackInfo();
		// getString throws JSONException if either key is missing; cardImage is left null and must
		// be set separately.
		idCardBackInfo.issuedBy = backInfo.getString("issued_by");
		idCardBackInfo.validDate = backInfo.getString("valid_date");

		return idCardBackInfo;
	}

	public String getIssuedBy() {
		return issuedBy;
	}

	public void setIssuedBy(String issuedBy) {
		this.issuedBy = issuedBy;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}

	public Bitmap getCardImage() {
		return cardImage;
	}

	public void setCardImage(Bitmap cardImage) {
		this.cardImage = cardImage;
	}

	/**
	 * Skips null or already-recycled bitmaps, so calling it twice is harmless; after it runs,
	 * getCardImage returns a recycled bitmap.
	 */
	public void release() {
		if (cardImage != null) {
			if (!cardImage.isRecycled()) {
				cardImage.recycle();
			}
		}

	}

	/**
	 * Leaves the image out and prints only the two text fields.
	 */
	@Override
	public String toString() {

		return "IDCardBackInfo{" +

				"issuedBy=" + issuedBy +

				", validDate=" + validDate +

				'}';
	}

	public JSONObject toJSONObject() throws JSONException {
		JSONObject idCardBackInfo = new JSONObject();
		idCardBackInfo.put("issuedBy", this.issuedBy);
		idCardBackInfo.put("validDate", this.validDate);
		idCardBackInfo.put("cardImage", BitmapUtil.bitmapToBase64(this.cardImage));

		return idCardBackInfo;
	}

	/**
	 * Does the same as release.
	 */
	public void recycleBitmap() {
		if (cardImage != null) {
			if (!cardImage.isRecycled()) {
				cardImage.recycle();
			}
		}
	}
}
