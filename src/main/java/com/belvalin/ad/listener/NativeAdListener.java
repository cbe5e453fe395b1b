package com.belvalin.ad.listener;

import com.belvalin.ad.callback.NativeAdCallback;

/**
 * The callback FBAdLoader hands its ads to; it accepts no other kind.
 */
public interface NativeAdListener extends NativeAdCallback {
}
