// Stand-in for Google Play services' com.google.android.gms.gcm.GoogleCloudMessaging (GCM is not
// served by any registry).
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    /**
     * The scope of a token that lets the authorized sender push to this app.
     */
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
