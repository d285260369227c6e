/*
 * Holds one recognised character and its confidence score as read from the JSON.
 */
package com.taldalor.ai.tentent.model;

/**
 * 识别出的单个字符及其置信度（words）
 */
public class ItemWords {

    private String character;
    private double confidence;

    public String getCharacter() {
        return character;
    }

    public double getConfidence() {
        return confidence;
    }
}
