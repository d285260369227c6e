/*
 * Holds the text fields from the front of an ID card plus optional face and card images. fromJson
 * fills only the six text fields from snake_case keys such as "id_no". toJSONObject writes
 * camelCase keys such as "idNo" plus both images as base64. The two formats therefore differ, and
 * the transient bitmaps are lost in Java serialization.
 */
package com.belleria.faceu.sdk.common.inf;

import android.graphics.Bitmap;

import com.belleria.faceu.sdk.common.tool.BitmapUtil;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份证正面信息<br/>
 * 
 */
public class IDCardFrontInfo implements Serializable {

	/** 身份证号码 */
	String idNo = "";

	/** 姓名 */
	String name = "";

	/**
	 * Like the other text fields, this defaults to an empty string, so getters return "" rather
	 * than null before anything is set.
	 */
	String gender = "";

	/** 出生日期 */
	String birth = "";
	
	/** 种族 */
	String race = "";
	
	String address = "";

	/** 人脸照片 */
	transient Bitmap faceImage;

	/** 标准身份证照片 */
	transient Bitmap cardImage;

	public static IDCardFrontInfo fromJson(JSONObject frontInfo) throws JSONException {

		IDCardFrontInfo idCardFrontInfo = new IDCardFrontInfo();

		// getString throws JSONException on the first missing key, so no partially filled object
		// is returned; both images stay null.
		idCardFrontInfo.address = frontInfo.getString("address");
		idCardFrontInfo.birth = frontInfo.getString("birth");
		idCardFrontInfo.gender = frontInfo.getString("gender");
		idCardFrontInfo.idNo = frontInfo.getString("id_no");
		idCardFrontInfo.race = frontInfo.getString("race");
		idCardFrontInfo.name = frontInfo.getString("name");

		return idCardFrontInfo;

	}

	public String getIdNo() {
		return idNo;
	}

	public void setIdNo(String idNo) {
		this.idNo = idNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getBirth() {
		return birth;
	}

	public void setBirth(String birth) {
		this.birth = birth;
	}

	public String getRace() {
		return race;
	}

	public void setRace(String race) {
		this.race = race;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Bitmap getCardImage() {
		return cardImage;
	}

	public void setCardImage(Bitmap cardImage) {
		this.cardImage = cardImage;
	}

	public Bitmap getFaceImage() {
		return faceImage;
	}

	public void setFaceImage(Bitmap faceImage) {
		this.faceImage = faceImage;
	}

	/**
	 * Recycles the card image, then the face image, skipping any that is null or already recycled;
	 * the fields still hold the recycled bitmaps.
	 */
	public void release() {
		if (cardImage != null) {
			if (!cardImage.isRecycled()) {
				cardImage.recycle();
			}
		}

		if (faceImage != null) {
			if (!faceImage.isRecycled()) {
				faceImage.recycle();
			}
		}
	}

	/**
	 * Leaves both images out, listing only the six text fields.
	 */
	@Override
	public String toString() {

		return "IDCardFrontInfo{" +

				"idNo=" + idNo +

				", name=" + name +

				", gender=" + gender +

				", birth=" + birth +

				", race=" + race +

				", address=" + address +

				'}';
	}

	/**
	 * Key names differ from fromJson (for example "idNo" here versus "id_no" there), so this
	 * output cannot be fed back into fromJson.
	 */
	public JSONObject toJSONObject() throws JSONException {
		JSONObject idCardFrontInfo = new JSONObject();
		idCardFrontInfo.put("name", this.name);
		idCardFrontInfo.put("idNo", this.idNo);
		idCardFrontInfo.put("address", this.address);
		idCardFrontInfo.put("birth", this.birth);
		idCardFrontInfo.put("gender", this.gender);
		idCardFrontInfo.put("race", this.race);
		idCardFrontInfo.put("faceImage", BitmapUtil.bitmapToBase64(this.faceImage));
		idCardFrontInfo.put("cardImage", BitmapUtil.bitmapToBase64(this.cardImage));

		return idCardFrontInfo;
	}
	
	/**
	 * Same effect as release, but recycles the face image before the card image.
	 */
	public void recycleBitmap() {
		if (faceImage != null) {
			if (!faceImage.isRecycled()) {
				faceImage.recycle();
			}
		}

		if (cardImage != null) {
			if (!cardImage.isRecycled()) {
				cardImage.recycle();
			}
		}
	}
}
