// Stand-in for Facebook Audience Network's com.facebook.ads.Ad (an ad service: no ads are served
// here).
package com.facebook.ads;

public interface Ad {
    void destroy();
}
