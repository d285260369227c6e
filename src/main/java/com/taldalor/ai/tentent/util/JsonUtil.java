package com.taldalor.ai.tentent.util;

import com.google.gson.Gson;

/**
 * JSON 与对象的转换（交给 Gson）
 */
public class JsonUtil {

    private static final Gson GSON = new Gson();

    /**
     * 把 JSON 文本转换为 cls 类型的对象
     */
    public static Object toObject(String json, Class<?> cls) {
        return GSON.fromJson(json, cls);
    }
}
