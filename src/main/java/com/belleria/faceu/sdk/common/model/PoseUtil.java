/*
 * Public way to build a Pose from outside its package, since the Pose constructor is
 * package-private; every new pose starts unfinished.
 */
package com.belleria.faceu.sdk.common.model;

/**
 * 活体动作工具
 */
public class PoseUtil {

    /**
     * 新建一个未完成的动作
     */
    public static Pose newPose(int type) {
        return new Pose(type);
    }
}
