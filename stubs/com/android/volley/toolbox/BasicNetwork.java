// Stand-in for Volley's com.android.volley.toolbox.BasicNetwork.
package com.android.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Collections;

/**
 * Sends a request through an HttpStack under its retry policy: a timeout or a 401/403 answer is
 * retried while the policy allows; any other status outside 2xx fails with the response attached;
 * any other I/O failure fails with no response.
 */
public class BasicNetwork implements Network {
    private final HttpStack httpStack;

    public BasicNetwork(HttpStack httpStack) {
        this.httpStack = httpStack;
    }

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        while (true) {
            NetworkResponse response;
            try {
                response = httpStack.performRequest(request, Collections.<String, String>emptyMap());
            } catch (SocketTimeoutException e) {
                attemptRetry(request, new VolleyError(e));
                continue;
            } catch (IOException e) {
                throw new VolleyError(e);
            }
            int statusCode = response.statusCode;
            if (statusCode >= 200 && statusCode <= 299) {
                return response;
            }
            if (statusCode == 401 || statusCode == 403) {
                attemptRetry(request, new AuthFailureError(response));
                continue;
            }
            throw new VolleyError(response);
        }
    }

    private static void attemptRetry(Request<?> request, VolleyError error) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        retryPolicy.retry(error);
    }
}
