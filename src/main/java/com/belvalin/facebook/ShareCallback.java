package com.belvalin.facebook;

/**
 * Result of a Facebook share or upload; errCode 200 means it went through.
 */
public interface ShareCallback {
    void onShareResult(int errCode);
}
