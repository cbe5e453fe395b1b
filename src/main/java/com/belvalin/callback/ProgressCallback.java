package com.belvalin.callback;

/**
 * Answer carrying a count, such as the number of items done.
 */
public interface ProgressCallback extends ResponseCallback<Integer> {
}
