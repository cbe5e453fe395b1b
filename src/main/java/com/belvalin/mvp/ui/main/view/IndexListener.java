/*
 * A callback that reports a newly selected index.
 */
package com.belvalin.mvp.ui.main.view;

public interface IndexListener {
    void onIndexChanged(int pos);
}
