// Stand-in for Volley's com.android.volley.VolleyError (the library is not on the build path).
package com.android.volley;

/**
 * A failed request. networkResponse is set when the server answered (any status outside 2xx) and
 * null when no answer came; then the message is the cause's toString().
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(String message) {
        super(message);
        networkResponse = null;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
