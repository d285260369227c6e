/*
 * Holds one liveness action's type, fixed when it is built, and a done flag that starts false and
 * is changed only through setSuccess.
 */
package com.belleria.faceu.sdk.common.model;

/**
 * 活体动作及其完成状态
 */
public class Pose {

    /** 动作类型，见 FaceLiveness 的检测类型 */
    private final int type;

    /** 动作是否已完成 */
    private boolean success;

    Pose(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
