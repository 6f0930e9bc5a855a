/*
 * Holds one Gson, made together with the class, for all conversion between objects and JSON text;
 * getInstance always returns that same holder.
 */
package com.telvenor.ic.base.util;

import com.google.gson.Gson;

public class JsonUtils {
    private static final JsonUtils instance = new JsonUtils();
    private final Gson gson = new Gson();

    public static JsonUtils getInstance() {
        return instance;
    }

    public String toJson(Object object) {
        return gson.toJson(object);
    }

    public <T> T fromJson(String json, Class<T> cls) {
        // Gson returns null for a null json string.
        return gson.fromJson(json, cls);
    }
}
