/*
 * Facebook native ad row with a MediaView. It extends the parent's bind by sizing the media view
 * from the ad's cover image and turning off autoplay. It also installs a listener that
 * additionally sends a click log with the ad link. The MediaView is then attached to the NativeAd,
 * and the NativeAd is stored as the row's tag.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.util.DisplayMetrics;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.ads.Ad;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.brivotec.utils.ScreenUtils;
import com.belvalin.ad.loader.BaseAdLoader;
import com.belvalin.beans.NativeAdItem;
import com.belvalin.R;

public class FbMediaAdViewHolder extends FbAdViewHolder {
    private MediaView mediaView;

    public FbMediaAdViewHolder(View itemView) {
        super(itemView);

        itemView.setVisibility(View.VISIBLE);

        mediaView = (MediaView) findViewById(R.id.news_mediaview);
    }

    /**
     * Example: widthPixels 1080 with 30dp padding at density 3 gives w = 990; a 1200x628 cover
     * gives 990 * 628 / 1200 = 518. That is below heightPixels / 3 = 640 for a 1920 screen, so 518
     * is kept.
     */
    private void resizeMediaView(NativeAd nativeAd) {
        NativeAd.Image coverImage = nativeAd.getAdCoverImage();
        int adWidth;
        int adHeight;
        if (coverImage != null) {
            adWidth = coverImage.getWidth();
            adHeight = coverImage.getHeight();
        } else {
            // Without a cover image, the screen width is used with a height of 300, so the
            // computed height comes out near 300 scaled to w.
            adWidth = ScreenUtils.getScreenWidth();
            adHeight = 300;
        }

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        int horizontalPadding = ScreenUtils.dpToPx(30.0F);
        int w = metrics.widthPixels - horizontalPadding;
        int targetHeight = metrics.heightPixels / 3;

        mediaLayoutParams = (LinearLayout.LayoutParams) mediaView.getLayoutParams();
        mediaLayoutParams.width = w;

        // 图片原始宽高比
        int imageHeight = w * adHeight / adWidth;
        // Caps tall images at a third of the screen height.
        imageHeight = imageHeight > targetHeight ? targetHeight : imageHeight;

        // 直接通过设置layout的高
        mediaLayoutParams.height = imageHeight;
        mediaView.setLayoutParams(mediaLayoutParams);
    }

    private LinearLayout.LayoutParams mediaLayoutParams;

    @Override
    protected void limitTitleLines(TextView titleView, TextView bodyView) {

    }

    @Override
    protected void bindLink(final NativeAdItem nativeAdItem) {
        // super.bindLink still loads the icon before the media-specific setup below.
        super.bindLink(nativeAdItem);

        NativeAd nativeAd = (NativeAd) nativeAdItem.payload;
        resizeMediaView(nativeAd);
        nativeAd.setMediaViewAutoplay(false);

        // Runs after bindItem's own setAdListener call, so this listener is the one the ad ends up
        // with. It sets "click_ad" on the holder's newsItem, which is the item bound last.
        nativeAd.setAdListener(new FbAdListener() {
            @Override
            public void onAdClicked(Ad ad) {
                super.onAdClicked(ad);
                BaseAdLoader.sendAdClickLog("fb", nativeAdItem.link);
                if (newsItem != null) {
                    newsItem.extras.putBoolean("click_ad", true);
                }

            }
        });

        mediaView.setNativeAd(nativeAd);
        itemView.setTag(nativeAd);
    }
}
