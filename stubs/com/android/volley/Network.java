// Stand-in for Volley's com.android.volley.Network.
package com.android.volley;

/**
 * Performs a request and returns the server's answer, or throws a VolleyError.
 */
public interface Network {
    NetworkResponse performRequest(Request<?> request) throws VolleyError;
}
