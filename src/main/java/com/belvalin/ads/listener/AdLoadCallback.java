package com.belvalin.ads.listener;

/**
 * Result of preloading an ad resource.
 */
public interface AdLoadCallback {

    void onFailure(String message);

    void onSuccess();
}
