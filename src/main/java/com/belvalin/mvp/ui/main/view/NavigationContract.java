/*
 * A view contract that combines content and update views and exposes the container view group.
 */
package com.belvalin.mvp.ui.main.view;

import android.view.ViewGroup;

import com.belvalin.update.UpdateView;

public interface NavigationContract extends ContentView, UpdateView {
    ViewGroup getContainer();
}
