/*
 * Names a Volley success listener typed to JSONObject responses.
 */
package com.belvalin.net;

import com.android.volley.Response;

import org.json.JSONObject;

public interface JsonResponseListener extends Response.Listener<JSONObject> {
}
