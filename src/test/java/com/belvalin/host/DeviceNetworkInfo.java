package com.belvalin.host;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of the device: Robolectric's network info has no type name, which a phone
 * always reports ("WIFI", "MOBILE"); the app lower-cases it as its network type.
 */
@Implements(NetworkInfo.class)
public class DeviceNetworkInfo extends ShadowNetworkInfo {

    @Implementation
    protected String getTypeName() {
        return getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
