/*
 * Top-level result of general OCR: a ret code, a message, and a Data object holding the text angle
 * and the recognised items. The fields are read-only and are filled by JSON mapping.
 */
package com.taldalor.ai.tentent.model.general;

import com.taldalor.ai.tentent.model.ItemList;

/**
 * 通用类 OCR 接口的返回（ret、msg、data）
 */
public class GeneralModel {

    private int ret;
    private String msg;
    private Data data;

    public int getRet() {
        return ret;
    }

    public String getMsg() {
        return msg;
    }

    public Data getData() {
        return data;
    }

    public static class Data {

        private double angle;
        /**
         * The snake_case name matches the JSON key "item_list". Renaming it breaks the mapping
         * when the response is read through Gson.
         */
        private ItemList[] item_list;

        public double getAngle() {
            return angle;
        }

        public ItemList[] getItem_list() {
            return item_list;
        }
    }
}
