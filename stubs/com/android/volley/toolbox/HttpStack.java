// Stand-in for Volley's com.android.volley.toolbox.HttpStack, without org.apache.http: it returns
// the answer as a NetworkResponse.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;

import java.io.IOException;
import java.util.Map;

/**
 * Sends one HTTP request and returns whatever status, headers and body came back.
 */
public interface HttpStack {
    NetworkResponse performRequest(Request<?> request, Map<String, String> additionalHeaders)
            throws IOException, AuthFailureError;
}
