/*
 * Shared Volley listener for JSON requests whose responses are not needed; it does nothing with
 * the result.
 */
package com.belvalin.p.news;

import com.android.volley.Response;

import org.json.JSONObject;

public class NoOpJsonListener {

    public static final Response.Listener<JSONObject> emptyListener = new Response.Listener<JSONObject>() {

        @Override
        public void onResponse(JSONObject response) {
            // The response is ignored.
        }
    };
}
