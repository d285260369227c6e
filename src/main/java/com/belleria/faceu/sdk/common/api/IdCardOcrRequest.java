/*
 * Carries the data for one ID card step: order id, comma-separated command string, card side,
 * last-step flag and bitmaps. IDCardOcrAsyncTask reads the package-private fields directly to sign
 * and build the upload. It uses parseCommands to turn the command string back into one request
 * type when the reply arrives.
 */
package com.belleria.faceu.sdk.common.api;

import android.graphics.Bitmap;

import java.util.Arrays;
import java.util.List;

public class IdCardOcrRequest {
    public static final String COMMAND_ID_CARD_FRONT_DETECT = "id_card_front_detect";
    public static final String COMMAND_ID_CARD_BACK_DETECT = "id_card_back_detect";
    public static final String COMMAND_ID_CARD_FRONT_OCR = "id_card_front_ocr";
    public static final String COMMAND_ID_CARD_BACK_OCR = "id_card_back_ocr";


    /**
     * Result values of parseCommands; 0 is returned when no known command is present.
     */
    public static final int REQUEST_TYPE_ID_CARD_FRONT_DETECT = 1;
    public static final int REQUEST_TYPE_ID_CARD_FRONT_OCR = 2;
    public static final int REQUEST_TYPE_ID_CARD_BACK_DETECT = 3;
    public static final int REQUEST_TYPE_ID_CARD_BACK_OCR = 4;

    String orderId;
    /**
     * Sent as the "command" field and later parsed by parseCommands.
     */
    String commands;
    //false: 背面
    //true: 正面
    boolean isFront;
    /**
     * Sent as "is_last_step" with the value "1" or "0".
     */
    boolean isLastStep;
    /**
     * Each bitmap is uploaded only for its side: front and face images for the front, the back
     * image for the back.
     */
    Bitmap frontImage = null;
    Bitmap backImage = null;
    Bitmap faceImage = null;
    String modifyInfo = "";

    /**
     * Priority is front OCR, back OCR, front detect, then back detect, so "id_card_back_detect ,
     * id_card_front_ocr" yields 2. An empty string splits into one empty entry and yields 0. A
     * null string throws.
     */
    public static int parseCommands(String commans) {
        String[] arrayCommand = commans.trim().split(",");
        for (int i = 0; i < arrayCommand.length; i++) {
            // Trimming lets entries separated by ", " still match the constants exactly.
            arrayCommand[i] = arrayCommand[i].trim();
        }
        List<String> li = Arrays.asList(arrayCommand);
        if (li.contains(COMMAND_ID_CARD_FRONT_OCR)) {
            return REQUEST_TYPE_ID_CARD_FRONT_OCR;
        } else if (li.contains(COMMAND_ID_CARD_BACK_OCR)) {
            return REQUEST_TYPE_ID_CARD_BACK_OCR;
        } else if (li.contains(COMMAND_ID_CARD_FRONT_DETECT)) {
            return REQUEST_TYPE_ID_CARD_FRONT_DETECT;
        } else if (li.contains(COMMAND_ID_CARD_BACK_DETECT)) {
            return REQUEST_TYPE_ID_CARD_BACK_DETECT;
        }
        return 0;
    }


    public String getModifyInfo() {
        return modifyInfo;
    }

    public void setModifyInfo(String modifyInfo) {
        this.modifyInfo = modifyInfo;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setCommands(String command) {
        this.commands = command;
    }

    public void setFront(boolean front) {
        isFront = front;
    }

    public void setFrontImage(Bitmap frontImage) {
        this.frontImage = frontImage;
    }

    public void setBackImage(Bitmap backImage) {
        this.backImage = backImage;
    }

    public void setFaceImage(Bitmap faceImage) {
        this.faceImage = faceImage;
    }

    public void setLastStep(boolean lastStep) {
        isLastStep = lastStep;
    }

    public Bitmap getFrontImage() {
        return frontImage;
    }

    public Bitmap getFaceImage() {
        return faceImage;
    }

    public Bitmap getBackImage() {
        return backImage;
    }

    @Override
    public String toString() {
        // Used in the task constructor's log; it leaves out the bitmaps and modifyInfo.
        return "IdCardOcrRequest{" +
                "orderId=" + orderId +
                ", commands=" + commands +
                ", isFront=" + (isFront ? "true" : "false") +
                ", isLastStep=" + (isLastStep ? "true" : "false") +
                '}';
    }
}
