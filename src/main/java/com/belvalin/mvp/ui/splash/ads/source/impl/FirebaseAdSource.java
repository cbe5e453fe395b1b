package com.belvalin.mvp.ui.splash.ads.source.impl;

import com.belvalin.mvp.ui.splash.ads.source.AdSource;

/**
 * Splash ads from Firebase. The service is not available here, so every load ends with no fill.
 */
public class FirebaseAdSource extends AdSource {

    @Override
    protected void load() {
        notifyNoFill();
    }
}
