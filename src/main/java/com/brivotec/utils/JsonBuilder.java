package com.brivotec.utils;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a JSONObject with chained puts.
 */
public class JsonBuilder {
    private final JSONObject json = new JSONObject();

    public static JsonBuilder create() {
        return new JsonBuilder();
    }

    public JsonBuilder put(String key, Object value) {
        putValue(json, key, value);
        return this;
    }

    public JSONObject build() {
        return json;
    }

    /**
     * A failing put is logged and leaves the object as it was.
     */
    public static void putValue(JSONObject json, String key, Object value) {
        if (json == null) {
            return;
        }
        try {
            json.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Null for empty or malformed text.
     */
    public static JSONObject toJsonObject(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
