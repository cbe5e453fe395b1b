/*
 * Volley POST request whose body and content type come from its own MultipartBuilder, with
 * IMMEDIATE priority. Callers add parts through getMultipartBuilder before the request is sent.
 * Each getBody call runs the builder's writeTo, which appends a closing boundary to the builder's
 * buffer.
 */
package com.belvalin.net.volley;

import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class MultipartRequest extends JsonObjectRequest {
    private MultipartBuilder multipartBuilder = new MultipartBuilder();

    public MultipartRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(Request.Method.POST, url, listener, errorListener);
    }

    public MultipartBuilder getMultipartBuilder() {
        return multipartBuilder;
    }

    @Override
    public void addHeader(String key, String value) {
        try {
            getHeaders().put(key, value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public byte[] getBody() {
        // On IOException, whatever bytes were written so far are returned.
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            multipartBuilder.writeTo(body);
        } catch (IOException e) {
            Log.e("", "IOException writing to ByteArrayOutputStream");
        }
        return body.toByteArray();
    }

    @Override
    public String getBodyContentType() {
        return multipartBuilder.getContentType();
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}
