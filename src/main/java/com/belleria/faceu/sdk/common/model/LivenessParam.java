/*
 * Mutable liveness settings: the number of actions, whether to save action images, and an ordered
 * list of allowed actions. getDefaultLivenessParam builds a preset; callers can clear the list and
 * add their own actions instead.
 */
package com.belleria.faceu.sdk.common.model;

import com.belleria.faceu.sdk.common.FaceLiveness;

import java.util.ArrayList;

/**
 * 活体检测参数：动作数、可选动作、是否保存动作图片
 */
public class LivenessParam {

    /**
     * Stays 0 for an object made with new; only the factory sets it to 2.
     */
    private int actionNum;
    private boolean saveActionImage;
    /**
     * A list rather than a set, so adding the same action twice keeps both entries.
     */
    private ArrayList<Integer> specifiedActions = new ArrayList<>();

    /**
     * 默认参数：从全部动作中随机 2 个，不保存动作图片
     */
    public static LivenessParam getDefaultLivenessParam() {
        LivenessParam livenessParam = new LivenessParam();
        livenessParam.setActionNum(2);
        livenessParam.setSaveActionImage(false);
        // Adds the five constants in a fixed order, so the list holds five entries when the
        // factory returns.
        livenessParam.addSpecifiedAction(FaceLiveness.ZQFaceARDetectorBlink);
        livenessParam.addSpecifiedAction(FaceLiveness.ZQFaceARDetectorSmile);
        livenessParam.addSpecifiedAction(FaceLiveness.ZQFaceARDetectorFaceToLeft);
        livenessParam.addSpecifiedAction(FaceLiveness.ZQFaceARDetectorFaceToRight);
        livenessParam.addSpecifiedAction(FaceLiveness.ZQFaceARDetectorSwingHead);
        return livenessParam;
    }

    public int getActionNum() {
        return actionNum;
    }

    public void setActionNum(int actionNum) {
        this.actionNum = actionNum;
    }

    public boolean isSaveActionImage() {
        return saveActionImage;
    }

    public void setSaveActionImage(boolean saveActionImage) {
        this.saveActionImage = saveActionImage;
    }

    /**
     * Returns the internal list itself, so changes made by the caller change this object.
     */
    public ArrayList<Integer> getSpecifiedActions() {
        return specifiedActions;
    }

    public void clearSpecifiedActions() {
        specifiedActions.clear();
    }

    public void addSpecifiedAction(Integer action) {
        specifiedActions.add(action);
    }

    /**
     * The list prints through ArrayList.toString in insertion order, so the output shows
     * duplicates and order exactly as added.
     */
    @Override
    public String toString() {
        return "LivenessParam{" +
                "actionNum=" + actionNum +
                ", saveActionImage=" + saveActionImage +
                ", specifiedActions=" + specifiedActions +
                '}';
    }
}
