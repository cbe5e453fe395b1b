/*
 * Supplies shared DisplayImageOptions for image loads in the news list, each naming placeholder
 * drawables for loading, an empty URI and failure. Most getters build their options on first call
 * through newBuilder and keep them in a static field, so later calls return the same object. The
 * shape, election and party getters build a new instance on every call. newBuilder turns on memory
 * and disk caching and decodes to RGB_565.
 */
package com.belvalin.mvp.ui.main.newslist.utils;

import android.graphics.Bitmap;

import com.belvalin.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class ImageOptions {

    public static DisplayImageOptions noDiskCacheOptions;
    private static DisplayImageOptions userPortraitOptions;
    private static DisplayImageOptions loadingOptions;
    private static DisplayImageOptions mediaDefaultOptions;
    private static DisplayImageOptions weatherOptions;
    private static DisplayImageOptions defaultOptions;
    private static DisplayImageOptions cateLogoOptions;

    public static int getLoadingColor() {
        // Returns a drawable resource id, which getLoadingOptions uses as both the loading image
        // and the failure image.
        return R.drawable.imageloading_color_1;
    }

    public static DisplayImageOptions getUserPortraitOptions() {
        // Built on first call and reused afterwards; the same drawable serves while loading, for
        // an empty URI and on failure.
        if (userPortraitOptions == null) {
            userPortraitOptions = newBuilder()
                    .showImageOnLoading(R.drawable.user_portraits)
                    .showImageForEmptyUri(R.drawable.user_portraits)
                    .showImageOnFail(R.drawable.user_portraits)
                    .build();
        }
        return userPortraitOptions;
    }

    public static DisplayImageOptions getLoadingOptions() {
        // Unlike the portrait and media options, no empty-URI image is set here.
        if (loadingOptions == null) {
            loadingOptions = newBuilder()
                    .showImageOnLoading(getLoadingColor())
                    .showImageOnFail(getLoadingColor())
                    .build();
        }
        return loadingOptions;
    }

    public static DisplayImageOptions getShapeLoadingOptions() {
        // Does not start from newBuilder, so caching and bitmap config stay at the builder's
        // defaults. Each call allocates a new object.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.shape_loading)
                .showImageOnFail(R.drawable.shape_loading)
                .build();
    }

    public static DisplayImageOptions getElectionLoadingOptions() {
        // Memory and disk caching are set explicitly, but the bitmap config stays at the builder's
        // default instead of RGB_565.
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.up_election_loading)
                .showImageOnFail(R.drawable.up_election_loading)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }
    public static DisplayImageOptions getPartyLoadingOptions() {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.up_party_loading)
                .showImageOnFail(R.drawable.up_party_loading)
                .cacheOnDisk(true)
                .cacheInMemory(true)
                .build();
    }

    public static DisplayImageOptions getMediaDefaultOptions() {
        if (mediaDefaultOptions == null) {
            mediaDefaultOptions = newBuilder()
                    .showImageOnLoading(R.drawable.media_default_shape)
                    .showImageForEmptyUri(R.drawable.media_default_shape)
                    .showImageOnFail(R.drawable.media_default_shape)
                    .build();
        }

        return mediaDefaultOptions;
    }

    public static DisplayImageOptions getWeatherOptions() {
        if (weatherOptions == null) {
            weatherOptions = newBuilder()
                    .showImageOnLoading(R.drawable.weather_def)
                    .showImageForEmptyUri(R.drawable.weather_def)
                    .showImageOnFail(R.drawable.weather_def)
                    .build();
        }

        return weatherOptions;
    }

    public static DisplayImageOptions getDefaultOptions() {
        if (defaultOptions == null) {
            // Carries only the shared defaults: memory and disk caching with RGB_565, and no
            // placeholder images.
            defaultOptions = newBuilder()
                    .build();
        }
        return defaultOptions;
    }

    public static DisplayImageOptions getNoDiskCacheOptions() {
        if (noDiskCacheOptions == null) {
            // cacheOnDisk(false) is applied after newBuilder's cacheOnDisk(true), and the later
            // call wins, so these loads are cached in memory only.
            noDiskCacheOptions = newBuilder()
                    .cacheOnDisk(false)
                    .build();
        }

        return noDiskCacheOptions;
    }

    public static DisplayImageOptions getCateLogoOptions() {
        if (cateLogoOptions == null) {
            cateLogoOptions = newBuilder()
                    .showImageOnLoading(R.drawable.cate_logo_loading)
                    .showImageOnFail(R.drawable.cate_logo_loading)
                    .build();
        }
        return cateLogoOptions;
    }

    private static DisplayImageOptions.Builder newBuilder() {
        // RGB_565 uses two bytes per pixel and has no alpha channel. This halves bitmap memory
        // compared with ARGB_8888, but transparent images lose their transparency.
        return new DisplayImageOptions
                .Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .bitmapConfig(Bitmap.Config.RGB_565);
    }
}
