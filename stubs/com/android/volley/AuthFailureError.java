// Stand-in for Volley's com.android.volley.AuthFailureError.
package com.android.volley;

/**
 * The server answered 401 or 403, or a request could not supply its headers, params or body.
 */
public class AuthFailureError extends VolleyError {

    public AuthFailureError() {
    }

    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
