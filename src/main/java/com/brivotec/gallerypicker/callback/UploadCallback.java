/*
 * Reports an upload's outcome: a JSON response on success, nothing on failure.
 */
package com.brivotec.gallerypicker.callback;

import org.json.JSONObject;

/**
 * 上传响应
 */
public interface UploadCallback {
    void onSuccess(JSONObject response);

    void onFailure();
}
