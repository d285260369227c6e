/*
 * Collects recognized ID-card text in one Serializable object. addFrontText fills the six
 * front-side fields and addBackText the two back-side ones; they work independently and in either
 * order. Fields from a side that was never added stay as empty strings.
 */
package com.belleria.faceu.sdk.common.model;

import com.belleria.faceu.sdk.common.inf.IDCardBackInfo;
import com.belleria.faceu.sdk.common.inf.IDCardFrontInfo;

import java.io.Serializable;

/**
 * 身份证识别出的文字(不含图片)，传给结果页
 */
public class IDCardText implements Serializable {

    /**
     * A fixed serial version lets serialized instances stay readable across builds that keep the
     * same fields.
     */
    private static final long serialVersionUID = 1L;

    private String name = "";
    private String gender = "";
    private String race = "";
    private String birth = "";
    private String address = "";
    private String idNo = "";
    private String issuedBy = "";
    private String validDate = "";

    /**
     * Overwrites all six front fields on each call; a null from the info object replaces the empty
     * default with null.
     */
    public void addFrontText(IDCardFrontInfo idCardFrontInfo) {
        name = idCardFrontInfo.getName();
        gender = idCardFrontInfo.getGender();
        race = idCardFrontInfo.getRace();
        birth = idCardFrontInfo.getBirth();
        address = idCardFrontInfo.getAddress();
        idNo = idCardFrontInfo.getIdNo();
    }

    /**
     * Only the issuing authority and the validity date come from the back side.
     */
    public void addBackText(IDCardBackInfo idCardBackInfo) {
        issuedBy = idCardBackInfo.getIssuedBy();
        validDate = idCardBackInfo.getValidDate();
    }

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getRace() {
        return race;
    }

    public String getBirth() {
        return birth;
    }

    public String getAddress() {
        return address;
    }

    public String getIdNo() {
        return idNo;
    }

    public String getIssuedBy() {
        return issuedBy;
    }

    public String getValidDate() {
        return validDate;
    }
}
