package com.belvalin.mvp.ui.splash.ads.source.impl;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.belvalin.R;
import com.belvalin.ads.AdPreloader;
import com.belvalin.ads.callback.BitmapCallback;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.mvp.ui.splash.ads.SplashAdConfig;
import com.belvalin.mvp.ui.splash.ads.base.BaseSplashAd;
import com.belvalin.mvp.ui.splash.ads.source.AdSource;

/**
 * The app's own splash ad: the image and background that the splash config names, shown with the
 * skip countdown. With no image named, or one that does not load, it reports no fill.
 */
public class HouseAdSource extends AdSource {

    private HouseSplashAd ad;

    @Override
    protected void load() {
        String image = SplashAdConfig.getInstance().getImage();
        if (TextUtils.isEmpty(image)) {
            notifyNoFill();
            return;
        }
        AdPreloader.getInstance().preload(image, new BitmapCallback() {
            @Override
            public void onBitmapLoaded(Bitmap bitmap) {
                if (bitmap == null) {
                    notifyNoFill();
                } else if (listener != null) {
                    listener.onAdLoaded(bitmap);
                }
            }
        });
    }

    @Override
    public void dispatchEvent(ViewGroup container, Object event) {
        ad = new HouseSplashAd();
        ad.show(container, (Bitmap) event);
        if (listener != null) {
            listener.onAdShown();
        }
    }

    @Override
    public void release() {
        if (ad != null) {
            ad.release();
        }
    }

    static class HouseSplashAd extends BaseSplashAd<Bitmap> {

        @Override
        public void show(ViewGroup container, Bitmap data) {
            super.show(container, data);
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.splash_house_ad, container, true);
            ImageLoaderHelper.getInstance().display(SplashAdConfig.getInstance().getBg(),
                    (ImageView) view.findViewById(R.id.splash_ad_bg));
            imageView = view.findViewById(R.id.splash_ad_image);
            imageView.setImageBitmap(data);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickAd();
                }
            });
            skipText = view.findViewById(R.id.splash_ad_skip);
            skipText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    skip();
                }
            });
            updateSkipText();
            startCountdown();
        }
    }
}
