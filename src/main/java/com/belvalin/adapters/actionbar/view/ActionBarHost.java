/*
 * Lets action builders get a host view's context, hand it a set of actions and change its
 * visibility.
 */
package com.belvalin.adapters.actionbar.view;

import android.content.Context;

import com.belvalin.adapters.actionbar.view.actions.BaseNewsActions;

/**
 * Represents a host for ActionBars.
 */
public interface ActionBarHost {
    Context getContext();

    void setupActionBars(BaseNewsActions newsActions);

    void setVisibility(int visibility);
}
