// Stand-in for Volley's com.android.volley.NetworkResponse.
package com.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * What the server sent back: status code, raw body and headers.
 */
public class NetworkResponse {
    public final int statusCode;
    public final byte[] data;
    public final Map<String, String> headers;
    public final boolean notModified;
    public final long networkTimeMs;

    public NetworkResponse(int statusCode, byte[] data, Map<String, String> headers, boolean notModified, long networkTimeMs) {
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers != null ? headers : Collections.<String, String>emptyMap();
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }
}
