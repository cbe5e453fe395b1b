// Stand-in for Volley's com.android.volley.RequestQueue.
package com.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Worker threads take requests by priority, answer them from the cache when a fresh entry exists,
 * otherwise send them through the Network, parse the answer and deliver it on the main looper.
 */
public class RequestQueue {

    public interface RequestFilter {
        boolean apply(Request<?> request);
    }

    private static final int DEFAULT_NETWORK_THREAD_POOL_SIZE = 4;

    private final AtomicInteger sequenceGenerator = new AtomicInteger();
    private final Set<Request<?>> currentRequests = new HashSet<>();
    private final PriorityBlockingQueue<Request<?>> networkQueue = new PriorityBlockingQueue<>();
    private final Cache cache;
    private final Network network;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Dispatcher[] dispatchers;

    public RequestQueue(Cache cache, Network network, int threadPoolSize) {
        this.cache = cache;
        this.network = network;
        this.dispatchers = new Dispatcher[threadPoolSize];
    }

    public RequestQueue(Cache cache, Network network) {
        this(cache, network, DEFAULT_NETWORK_THREAD_POOL_SIZE);
    }

    public void start() {
        stop();
        for (int i = 0; i < dispatchers.length; i++) {
            dispatchers[i] = new Dispatcher();
            dispatchers[i].start();
        }
    }

    public void stop() {
        for (Dispatcher dispatcher : dispatchers) {
            if (dispatcher != null) {
                dispatcher.quit();
            }
        }
    }

    public <T> Request<T> add(Request<T> request) {
        request.setRequestQueue(this);
        synchronized (currentRequests) {
            currentRequests.add(request);
        }
        request.setSequence(sequenceGenerator.incrementAndGet());
        networkQueue.add(request);
        return request;
    }

    public void cancelAll(RequestFilter filter) {
        synchronized (currentRequests) {
            for (Request<?> request : currentRequests) {
                if (filter.apply(request)) {
                    request.cancel();
                }
            }
        }
    }

    public void cancelAll(final Object tag) {
        if (tag == null) {
            throw new IllegalArgumentException("Cannot cancelAll with a null tag");
        }
        cancelAll(new RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                return request.getTag() == tag;
            }
        });
    }

    void finish(Request<?> request) {
        synchronized (currentRequests) {
            currentRequests.remove(request);
        }
    }

    private <T> void process(Request<T> request) {
        if (request.isCanceled()) {
            request.finish();
            return;
        }
        try {
            if (request.shouldCache() && cache != null) {
                Cache.Entry entry = cache.get(request.getUrl());
                if (entry != null && !entry.isExpired()) {
                    NetworkResponse cached = new NetworkResponse(200, entry.data, entry.responseHeaders, true, 0);
                    deliver(request, request.parseNetworkResponse(cached));
                    return;
                }
            }
            NetworkResponse networkResponse = network.performRequest(request);
            if (request.isCanceled()) {
                request.finish();
                return;
            }
            Response<T> response = request.parseNetworkResponse(networkResponse);
            if (request.shouldCache() && cache != null && response.isSuccess() && response.cacheEntry != null) {
                cache.put(request.getUrl(), response.cacheEntry);
            }
            deliver(request, response);
        } catch (VolleyError error) {
            deliver(request, Response.<T>error(error));
        } catch (Exception e) {
            deliver(request, Response.<T>error(new VolleyError(e)));
        }
    }

    private <T> void deliver(final Request<T> request, final Response<T> response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!request.isCanceled()) {
                    if (response.isSuccess()) {
                        request.deliverResponse(response.result);
                    } else {
                        request.deliverError(response.error);
                    }
                }
                request.finish();
            }
        });
    }

    private class Dispatcher extends Thread {
        private volatile boolean quit = false;

        Dispatcher() {
            super("Volley-NetworkDispatcher");
        }

        void quit() {
            quit = true;
            interrupt();
        }

        @Override
        public void run() {
            while (true) {
                Request<?> request;
                try {
                    request = networkQueue.take();
                } catch (InterruptedException e) {
                    if (quit) {
                        return;
                    }
                    continue;
                }
                process(request);
            }
        }
    }
}
