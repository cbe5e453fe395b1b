// Stand-in for Volley's com.android.volley.RetryPolicy.
package com.android.volley;

public interface RetryPolicy {

    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt; throws the error when no attempt is left.
     */
    void retry(VolleyError error) throws VolleyError;
}
