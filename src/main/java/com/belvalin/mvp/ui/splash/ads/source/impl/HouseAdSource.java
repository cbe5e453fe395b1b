package com.belvalin.mvp.ui.splash.ads.source.impl;

import com.belvalin.mvp.ui.splash.ads.source.AdSource;

/**
 * The app's own splash ads. None are served here, so every load ends with no fill.
 */
public class HouseAdSource extends AdSource {

    @Override
    protected void load() {
        notifyNoFill();
    }
}
