/*
 * Holds the box position and size of one recognised text item. The fields have no setters and are
 * filled when JSON is mapped onto them.
 */
package com.taldalor.ai.tentent.model;

/**
 * 文字所在区域（itemcoord）
 */
public class ItemCoord {

    private int x;
    private int y;
    private int width;
    private int height;

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
