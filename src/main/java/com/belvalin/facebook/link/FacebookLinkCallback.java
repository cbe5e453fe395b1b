package com.belvalin.facebook.link;

import android.net.Uri;

/**
 * Result of a deferred deep link lookup; uri is null when there is no link.
 */
public interface FacebookLinkCallback {
    void onLinkReceived(Uri uri);
}
