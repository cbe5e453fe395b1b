package com.belvalin.ad.listener;

import com.belvalin.ad.callback.NativeAdCallback;

/**
 * The callback the older loaders (FBAdLoader) hand their ads to; they accept no other kind.
 */
public interface NativeAdListener extends NativeAdCallback {
}
