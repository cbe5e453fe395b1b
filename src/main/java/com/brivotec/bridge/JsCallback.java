package com.brivotec.bridge;

import org.json.JSONObject;

/**
 * Carries the result of a bridge call back to the page that made it.
 */
public interface JsCallback {
    void onResult(JSONObject result);
}
