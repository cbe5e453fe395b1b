package com.belvalin.callback;

/**
 * Answer of a request that only succeeds or fails.
 */
public interface BooleanCallback extends ResponseCallback<Boolean> {
}
