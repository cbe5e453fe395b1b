package com.belvalin.ads.router;

import android.content.Context;

/**
 * Opens the link of a clicked ad.
 */
public interface UrlHandler {

    void handle(Context context, String url);
}
