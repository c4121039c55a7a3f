/*
 * Wraps one shared Gson for mapping JSON to objects, and reads single int fields with org.json.
 */
package com.zenmeza.qcst.Utils;

import com.google.gson.Gson;

import org.json.JSONObject;

public class GsonUtil {
    /**
     * Gson instances are thread-safe, so this one is reused for every call.
     */
    private static final Gson gson = new Gson();

    public static <T> T GsonToBean(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    /**
     * Reads an int field given as a number or a numeric string; unreadable JSON or a missing key gives 0.
     */
    public static int resolveJson(String json, String key) {
        try {
            return new JSONObject(json).getInt(key);
        } catch (Exception e) {
            return 0;
        }
    }
}
