/*
 * Keeps the bitmaps captured for one order in a per-order object: ID card front and back, face,
 * liveness, a set of action frames and a raw face image. Callers fetch the object with getInstance
 * and fill or read it through the setters and getters. A static map keyed by order id shares these
 * objects across the process, and nothing here removes entries.
 */
package com.belleria.faceu.sdk.common;

import android.graphics.Bitmap;

import java.util.HashMap;

public class BitmapInstance {

    /**
     * Shared by all callers. HashMap accepts a null key, so getInstance(null) also yields one
     * shared instance.
     */
    static HashMap<String , BitmapInstance> bitmapInstances = new HashMap<>();

    private Bitmap frontBitmap;
    private Bitmap backBitmap;
    private Bitmap faceBitmap;
    private Bitmap livenessBitmap;
    /**
     * The setter stores the caller's array reference, so later changes to that array show up here.
     */
    private Bitmap[] actionsBitmap;
    private Bitmap outFaceBitmap;

    /**
     * 返回原始实人人脸图像
     */
    public Bitmap getOutFaceBitmap() {
        return outFaceBitmap;
    }

    public void setOutFaceBitmap(Bitmap outFaceBitmap) {
        this.outFaceBitmap = outFaceBitmap;
    }

    public static BitmapInstance getInstance(String orderId){

        // An instance is created only when none is mapped yet. For example, two calls with "A"
        // return the same object, while "B" gets its own.
        if(bitmapInstances.get(orderId)==null){
            BitmapInstance bitmapInstance = new BitmapInstance();
            bitmapInstances.put(orderId,bitmapInstance);
        }

        return bitmapInstances.get(orderId);
    }

    public Bitmap getFrontBitmap() {
        return frontBitmap;
    }

    public void setFrontBitmap(Bitmap frontBitmap) {
        this.frontBitmap = frontBitmap;
    }

    public Bitmap getBackBitmap() {
        return backBitmap;
    }

    public void setBackBitmap(Bitmap backBitmap) {
        this.backBitmap = backBitmap;
    }

    public Bitmap getFaceBitmap() {
        return faceBitmap;
    }

    public void setFaceBitmap(Bitmap faceBitmap) {
        this.faceBitmap = faceBitmap;
    }

    public Bitmap getLivenessBitmap() {
        return livenessBitmap;
    }

    public void setLivenessBitmap(Bitmap livenessBitmap) {
        this.livenessBitmap = livenessBitmap;
    }

    public Bitmap[] getActionsBitmap() {
        return actionsBitmap;
    }

    public void setActionsBitmap(Bitmap[] actionsBitmap) {
        this.actionsBitmap = actionsBitmap;
    }
}
