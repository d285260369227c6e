/*
 * Top-level result of ID-card OCR: a ret code, a message, and a Data object with the card's
 * fields. These are the holder fields from the front side, and the validity period and issuing
 * authority from the back side, plus image strings for each side. Every field is kept as a string
 * exactly as the JSON gives it. Without setters, the values arrive only through JSON mapping such
 * as JsonUtil.toObject.
 */
package com.taldalor.ai.tentent.model.idcard;

/**
 * 身份证 OCR 接口的返回（ret、msg、data）
 */
public class IDCardModel {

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

        private String name;
        private String sex;
        private String nation;
        private String birth;
        private String address;
        private String id;
        /**
         * The field names match the JSON keys, including valid_date, so a rename silently leaves
         * that value null after a Gson parse.
         */
        private String frontimage;
        private String valid_date;
        private String authority;
        private String backimage;

        public String getName() {
            return name;
        }

        public String getSex() {
            return sex;
        }

        public String getNation() {
            return nation;
        }

        public String getBirth() {
            return birth;
        }

        public String getAddress() {
            return address;
        }

        public String getId() {
            return id;
        }

        public String getFrontimage() {
            return frontimage;
        }

        public String getValid_date() {
            return valid_date;
        }

        public String getAuthority() {
            return authority;
        }

        public String getBackimage() {
            return backimage;
        }
    }
}
