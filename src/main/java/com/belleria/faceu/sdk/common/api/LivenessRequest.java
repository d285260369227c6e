/*
 * Plain mutable holder for one liveness step's inputs: an order id, a command string, a face image
 * with an int type code, a liveness frame, an array of action frames, a last-step flag, identity
 * fields, modify info and a return-feature flag. Callers fill it through setters and read it back
 * through getters. The fields are package-private, so classes in the same package can also read
 * them directly.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

public class LivenessRequest {
    String orderId;
    String commands;
    Bitmap faceImage;
    int faceImageType;
    Bitmap livenessImage;
    Bitmap[] actionImage;

    boolean isLastStep;
    
    String id_no;
    String name;
    String modifyInfo;
    
    int returnFeature;

    /**
     * modifyInfo starts as an empty string, not null, so getModifyInfo returns empty until it is
     * set. The three image references start null, and the other fields keep Java defaults: null
     * strings, zero ints and false.
     */
    public LivenessRequest() {
    	modifyInfo = "";
        faceImage = null;
        livenessImage = null;
        actionImage = null;
    }

    public String getModifyInfo() {
		return modifyInfo;
	}

	public void setModifyInfo(String modifyInfo) {
		this.modifyInfo = modifyInfo;
	}

	public int getReturnFeature() {
		return returnFeature;
	}

	public void setReturnFeature(int returnFeature) {
		this.returnFeature = returnFeature;
	}

	public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCommands(String commands) {
        this.commands = commands;
    }

    public void setFaceImage(Bitmap compareImage) {
        this.faceImage = compareImage;
    }

    public void setFaceImageType(int compareImageType) {
        this.faceImageType = compareImageType;
    }

    public void setLivenessImage(Bitmap livenessImage) {
        this.livenessImage = livenessImage;
    }

    public void setLastStep(boolean isLastStep) {
        this.isLastStep = isLastStep;
    }

    public void setActionImage(Bitmap[] actionImage) {
        this.actionImage = actionImage;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getCommands() {
        return commands;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public int getFaceImageType() {
        return faceImageType;
    }

    public Bitmap getLivenessImage() {
        return livenessImage;
    }

    public Bitmap[] getActionImage() {
        return actionImage;
    }

    public String getId_no() {
		return id_no;
	}

	public void setId_no(String id_no) {
		this.id_no = id_no;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public boolean isLastStep() {
        return isLastStep;
    }

    @Override
    public String toString() {
        // Only the order id, commands and last-step flag appear in the text; images, identity
        // fields and modify info are never included.
        return "LivenessRequest{" +
                "orderId=" + orderId +
                ", commands=" + commands +
                ", isLastStep=" + (isLastStep ? "true" : "false") +
                '}';
    }
}
