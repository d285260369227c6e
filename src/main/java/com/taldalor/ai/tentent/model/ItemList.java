/*
 * One recognised entry: its item name, the recognised string, its coordinate boxes and
 * per-character results. The field names act as the JSON keys.
 */
package com.taldalor.ai.tentent.model;

/**
 * 识别出的一项（item_list 的元素）
 */
public class ItemList {

    private String item;
    private String itemstring;
    private ItemCoord[] itemcoord;
    private ItemWords[] words;

    public String getItem() {
        return item;
    }

    public String getItemstring() {
        return itemstring;
    }

    public ItemCoord[] getItemcoord() {
        return itemcoord;
    }

    public ItemWords[] getWords() {
        return words;
    }
}
