package com.belvalin.net3.multipart;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * A multipart/form-data POST answered with a JSON object. Parts go into getMultipartBody()
 * before the request is queued; body and content type share its boundary.
 */
public class MultipartUploadRequest extends JsonObjectRequest {
    private final MultipartBody multipartBody = new MultipartBody();

    public MultipartUploadRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }

    public MultipartBody getMultipartBody() {
        return multipartBody;
    }

    @Override
    public byte[] getBody() {
        return multipartBody.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return multipartBody.getContentType();
    }
}
