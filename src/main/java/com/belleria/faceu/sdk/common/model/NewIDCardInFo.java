/*
 * Holds eight ID-card fields as the user edited them and turns them into a JSON object whose keys
 * match the field names. Every field starts as an empty string, so a field that was never touched
 * is still written, with an empty value.
 */
package com.belleria.faceu.sdk.common.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户在结果页修改后的身份证信息
 */
public class NewIDCardInFo {

    private String newName = "";
    private String newIdNo = "";
    private String newGender = "";
    private String newBirth = "";
    private String newRace = "";
    private String newAddress = "";
    private String newIssuedBy = "";
    private String newValidDate = "";

    public String getNewName() {
        return newName;
    }

    /**
     * A null passed to this or any other setter makes toJSONObject leave that key out, because
     * org.json put with a null value removes the mapping.
     */
    public void setNewName(String newName) {
        this.newName = newName;
    }

    public String getNewIdNo() {
        return newIdNo;
    }

    public void setNewIdNo(String newIdNo) {
        this.newIdNo = newIdNo;
    }

    public String getNewGender() {
        return newGender;
    }

    public void setNewGender(String newGender) {
        this.newGender = newGender;
    }

    public String getNewBirth() {
        return newBirth;
    }

    public void setNewBirth(String newBirth) {
        this.newBirth = newBirth;
    }

    public String getNewRace() {
        return newRace;
    }

    public void setNewRace(String newRace) {
        this.newRace = newRace;
    }

    public String getNewAddress() {
        return newAddress;
    }

    public void setNewAddress(String newAddress) {
        this.newAddress = newAddress;
    }

    public String getNewIssuedBy() {
        return newIssuedBy;
    }

    public void setNewIssuedBy(String newIssuedBy) {
        this.newIssuedBy = newIssuedBy;
    }

    public String getNewValidDate() {
        return newValidDate;
    }

    public void setNewValidDate(String newValidDate) {
        this.newValidDate = newValidDate;
    }

    /**
     * Builds a new JSONObject on each call, so the result does not follow later setter calls.
     */
    public JSONObject toJSONObject() throws JSONException {
        JSONObject newIDCardInfo = new JSONObject();
        newIDCardInfo.put("newName", this.newName);
        newIDCardInfo.put("newIdNo", this.newIdNo);
        newIDCardInfo.put("newGender", this.newGender);
        newIDCardInfo.put("newBirth", this.newBirth);
        newIDCardInfo.put("newRace", this.newRace);
        newIDCardInfo.put("newAddress", this.newAddress);
        newIDCardInfo.put("newIssuedBy", this.newIssuedBy);
        newIDCardInfo.put("newValidDate", this.newValidDate);
        // Example: calling only setNewName("A") gives newName "A" and the other seven keys present
        // with empty values.
        return newIDCardInfo;
    }
}
