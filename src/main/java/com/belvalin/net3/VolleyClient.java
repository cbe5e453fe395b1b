/*
 * Holds one process-wide Volley request queue behind a singleton. createRequestQueue builds a
 * queue either on the static override stack or on a HurlStack that uses SslSocketFactories'
 * factory. init keeps the first queue it builds, and enqueue, cancelAll and stop act on that queue
 * only after init has run.
 */
package com.belvalin.net3;

import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;

/**
 * 统一管理所有的请求
 */
public final class VolleyClient {
    // 这个用于设置 mock
    private static HttpStack stackOverride;

    private static final VolleyClient INSTANCE = new VolleyClient();
    private RequestQueue requestQueue;

    private VolleyClient() {
        VolleyLog.DEBUG = false;
    }

    public static VolleyClient getInstance() {
        return INSTANCE;
    }

    /**
     * 创建请求队列; useMock 为 true 且设置了 mock stack 时使用 mock,
     * 否则使用只信任内置证书的 HurlStack
     */
    public static RequestQueue createRequestQueue(Context context, boolean useMock) {
        // Static and independent of the singleton: each call builds a new queue, and the override
        // is chosen only when it is set and useMock is true.
        HttpStack stack = null;
        if (stackOverride != null && useMock) {
            Log.e("", "### use mock stack : " + stackOverride.getClass().getName());
            stack = stackOverride;
        } else {
            stack = new HurlStack(null, SslSocketFactories.createTrustedSocketFactory());
        }
        return Volley.newRequestQueue(context, stack);
    }

    public void initDefault(Context context) {
        init(context, false);
    }

    public void init(Context context, boolean useMock) {
        // Only the first init takes effect, so a later init(context, true) cannot switch an
        // existing real queue to the mock stack.
        if (requestQueue == null) {
            requestQueue = createRequestQueue(context, useMock);
        }
    }

    public void enqueue(Request<?> request) {
        // Before init, the request is dropped without any error.
        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public void cancelAll() {
        if (requestQueue != null) {
            requestQueue.cancelAll(new RequestQueue.RequestFilter() {
                @Override
                public boolean apply(Request<?> request) {
                    return true;
                }
            });
        }
    }

    public void stop() {
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }
}
