/*
 * Pairs a key with a JSON object and reads the object's text and "id" field.
 */
package com.belvalin.beans;

import org.json.JSONObject;

public class DataRecord {

    public String key;
    public JSONObject json;

    public DataRecord(String key, JSONObject jsonData) {
        this.key = key;
        this.json = jsonData;
    }

    public String toJsonString() {
        return json != null ? json.toString() : "";
    }

    /**
     * Returns "" when there is no JSON or it has no "id" field.
     */
    public String getId() {
        return json != null ? json.optString("id") : "";
    }
}
