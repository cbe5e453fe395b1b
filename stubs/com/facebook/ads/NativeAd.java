// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd. No ad is ever served here,
// so an instance carries no content.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeAd implements Ad {

    /**
     * An image of the ad with its size in pixels.
     */
    public static class Image {
        private final String url;
        private final int width;
        private final int height;

        public Image(String url, int width, int height) {
            this.url = url;
            this.width = width;
            this.height = height;
        }

        public String getUrl() {
            return url;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private AdListener adListener;
    private View registeredView;
    private boolean mediaViewAutoplay = true;
    private String adTitle;
    private String adBody;
    private String adCallToAction;
    private Image adCoverImage;

    public NativeAd(Context context, String placementId) {
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    /**
     * Taps on the view are reported to the ad listener as clicks.
     */
    public void registerViewForInteraction(View view) {
        unregisterView();
        registeredView = view;
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adListener != null) {
                    adListener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public void unregisterView() {
        if (registeredView != null) {
            registeredView.setOnClickListener(null);
            registeredView = null;
        }
    }

    public void setMediaViewAutoplay(boolean autoplay) {
        this.mediaViewAutoplay = autoplay;
    }

    public String getAdTitle() {
        return adTitle;
    }

    public String getAdBody() {
        return adBody;
    }

    public String getAdCallToAction() {
        return adCallToAction;
    }

    public Image getAdCoverImage() {
        return adCoverImage;
    }

    @Override
    public void destroy() {
        unregisterView();
        adListener = null;
    }
}
