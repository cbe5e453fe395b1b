package com.belvalin.p.request;

import com.android.volley.Request;
import com.android.volley.RequestQueue;

/**
 * Prepares requests with shared parameters and auth headers, then queues them.
 */
public interface RequestSender {
    void send(Request<?> request, RequestQueue queue, boolean skipAuth, String authToken);
    void cancel(Object tag);
    String getAuthToken();
    String getQueryString();

    /**
     * The token that requests carry in their Authorization header.
     */
    String getToken();
}
