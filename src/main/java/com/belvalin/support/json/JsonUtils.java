package com.belvalin.support.json;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class JsonUtils {

    private JsonUtils() {
    }

    /**
     * The object's values as strings; a null object gives an empty map.
     */
    public static Map<String, String> toMap(JSONObject object) {
        Map<String, String> map = new HashMap<>();
        if (object == null) {
            return map;
        }
        Iterator<String> keys = object.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, object.optString(key));
        }
        return map;
    }
}
