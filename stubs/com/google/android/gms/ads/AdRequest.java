// Stand-in for Google Mobile Ads' com.google.android.gms.ads.AdRequest.
package com.google.android.gms.ads;

public final class AdRequest {
    /**
     * The request was fine but no ad was available.
     */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
