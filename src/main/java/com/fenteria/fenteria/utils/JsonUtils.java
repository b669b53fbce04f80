/*
 * Converts between JSON text and objects through one shared Gson instance; SPUtils keeps its order
 * list in preferences through these calls.
 */
package com.fenteria.fenteria.utils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class JsonUtils {

    private static final Gson gson = new Gson();

    /**
     * Throws on a malformed body; an empty one gives null.
     */
    public static <T> T fromJson(String json, Class<T> clas) {
        return gson.fromJson(json, clas);
    }

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static Map<String, String> getMap(String json) {
        // The anonymous TypeToken subclass keeps the generic Map<String, String> type at runtime,
        // which a plain Map.class would lose.
        return gson.fromJson(json, new TypeToken<Map<String, String>>() {
        }.getType());
    }
}
