/*
 * Volley JSON object request that reports IMMEDIATE priority, so the request queue dispatches it
 * ahead of lower-priority requests.
 */
package com.belvalin.net.volley;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

public class HighPriorityJsonRequest extends JsonObjectRequest {
    public HighPriorityJsonRequest(String url, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
    }

    @Override
    public Request.Priority getPriority() {
        return Request.Priority.IMMEDIATE;
    }
}
