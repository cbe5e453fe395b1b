/*
 * Turns a news view type number into a row: getLayoutRes picks the layout, the layout is inflated
 * into the parent without attaching, and createViewHolder wraps it in the holder class for that
 * type. The two switches are separate, so a type must appear in both to get a holder; a type
 * missing from the second returns null after its view was already inflated. The protected methods
 * let a subclass swap the video layouts and video holder classes without touching the switches.
 */
package com.belvalin.adapters.feed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.adapters.vh.recycler.news.OfflineNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.AlternatingNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.BaseImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.BigImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.image.GirlImageViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.FbAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.FbMediaAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.ad.NativeAppInstallAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.NativeContentAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.CompactAppInstallAdHolder;
import com.belvalin.adapters.vh.recycler.news.ad.CompactContentAdHolder;
import com.belvalin.adapters.vh.recycler.news.tips.RefreshViewHolder;
import com.belvalin.adapters.vh.recycler.news.tips.ChooseCateViewHolder;
import com.belvalin.adapters.vh.recycler.news.tips.LocalNewsViewHolder;
import com.belvalin.adapters.vh.recycler.news.special.SpecialViewHolder;
import com.belvalin.adapters.vh.recycler.news.banner.BannerWebViewHolder;
import com.belvalin.adapters.vh.recycler.news.banner.ImageAdViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player.BaseVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.player2.VideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.viewholder.SwitchableViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder.ListVideoViewHolder;
import com.belvalin.adapters.vh.recycler.news.video.holder.YoutubeVideoViewHolder;
import com.belvalin.R;

public class NewsViewFactory {
    // maps a news item view type to its layout
    private int getLayoutRes(int type) {
        int layout;

        switch (type) {
            case 7:
            case 28:
                // Types 7 and 28 share this layout, but only 7 gets a holder below; 28 ends with
                // null.
                layout = R.layout.news_fb_ad_item_layout;
                break;
            case 32:
                layout = R.layout.news_fb_ad_list_item_layout;
                break;
            case 24:
            case 26:
                layout = R.layout.news_google_appinstall_ad_item_layout;
                break;
            case 25:
            case 27:
                layout = R.layout.news_google_content_ad_item_layout;
                break;
            case 29:
                // Type 29 has a layout here but no holder case below, so createViewHolder returns
                // null for it.
                layout = R.layout.news_inmob_media_ad_item_layout;
                break;
            case 23:
                layout = R.layout.news_item_placeholder;
                break;
            case 4:
                layout = R.layout.news_item_last_time_read_layout;
                break;
            case 8:
                layout = R.layout.news_choose_cate_layout;
                break;
            case 0:
                layout = R.layout.news_no_img_item_with_whatsapp;
                break;
            case 17:
                layout = R.layout.news_one_big_img_item;
                break;
            case 11:
            case 20:
                layout = R.layout.news_item_big_img_item_with_whatsapp;
                break;
            case 1:
            case 3:
            case 21:
            case 41:
            case 42:
                layout = R.layout.news_with_small_img_item;
                break;
            case 9:
                layout = R.layout.news_item_gif;
                break;
            case 15:
            case 39:
                // 15 and 39 share the overridable YouTube layout but get different holders: 15
                // goes to createForYouAltHolder and 39 to createVideoAltHolder.
                layout = getVideoYoutubeLayout();
                break;
            case 16:
                layout = R.layout.news_ad_media_item_layout;
                break;
            case 36:
                layout = R.layout.for_u_local_tip_layout;
                break;
            case 35:
                layout = R.layout.news_item_webview_vh;
                break;
            case 38:
                layout = R.layout.news_item_girl;
                break;
            case 30:
                layout = R.layout.news_item_special;
                break;
            case 22:
            case 40:
                // 22 and 40 share the overridable for-you video layout; 22 is built by
                // createForYouHolder and 40 by createVideoHolder.
                layout = getForYouVideoLayout();
                break;
            case 33:
                layout = R.layout.news_item_gif_for_you;
                break;
            case 43:
                layout = R.layout.news_item_image_banner;
                break;
            default:
                layout = R.layout.news_one_big_img_item;
                break;
        }

        return layout;
    }

    private static View inflateView(ViewGroup parent, int layoutRes) {
        // attachToRoot is false; the RecyclerView attaches the returned view when it shows the
        // row.
        return LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false);
    }

    protected int getVideoYoutubeLayout() {
        return R.layout.news_item_video_youtube;
    }

    public NewsItemViewHolder createViewHolder(ViewGroup parent, int type) {
        // The view is inflated before the type is checked, so each call inflates one layout even
        // when no holder results.
        int layoutRes = getLayoutRes(type);
        View view = inflateView(parent, layoutRes);
        NewsItemViewHolder holder;

        switch (type) {
            case 7:
            case 32:
                // 7 and 32 use different layouts but the same holder class.
                holder = new FbAdViewHolder(view);
                break;
            case 24:
                holder = new NativeAppInstallAdHolder(view);
                break;
            case 25:
                holder = new NativeContentAdHolder(view);
                break;
            case 26:
                holder = new CompactAppInstallAdHolder(view);
                break;
            case 27:
                holder = new CompactContentAdHolder(view);
                break;
            case 16:
                holder = new FbMediaAdViewHolder(view);
                break;
            case 23:
                // Type 23 inflates news_item_placeholder and is wrapped in this holder.
                holder = new AlternatingNewsViewHolder(view);
                break;
            case 4:
                holder = new RefreshViewHolder(view);
                break;
            case 8:
                holder = new ChooseCateViewHolder(view);
                break;
            case 0:
                holder = new OfflineNewsViewHolder(view);
                break;
            case 1:
            case 3:
            // Type 17 has its own layout in getLayoutRes but shares this holder with the
            // small-image types.
            case 17:
            case 21:
            case 41:
            case 42:
                holder = new BaseImageViewHolder(view);
                break;
            case 11:
            case 20:
                holder = new BigImageViewHolder(view);
                break;
            case 40:
                holder = createVideoHolder(view);
                break;
            case 39:
                holder = createVideoAltHolder(view);
                break;
            case 36:
                holder = new LocalNewsViewHolder(view);
                break;
            case 38:
                holder = new GirlImageViewHolder(view);
                break;
            case 35:
                holder = new BannerWebViewHolder(view);
                break;
            case 30:
                holder = new SpecialViewHolder(view);
                break;
            case 43:
                holder = new ImageAdViewHolder(view);
                break;
            case 15:
                holder = createForYouAltHolder(view);
                break;
            case 22:
                holder = createForYouHolder(view);
                break;
            case 9:
            case 33:
                // This VideoViewHolder is the imported player2 class; createVideoAltHolder uses a
                // different class with the same simple name.
                holder = new VideoViewHolder(view);
                break;
            default:
                // Reached for 28, 29 and each unlisted type; NewsListAdapter.createNewsHolder
                // checks for this null before using the holder.
                holder = null;
                break;
        }

        return holder;
    }

    /**
     * Override to change the holder for type 40; the default is SwitchableViewHolder.
     */
    protected BaseVideoViewHolder createVideoHolder(View view) {
        return new SwitchableViewHolder(view);
    }

    protected int getForYouVideoLayout() {
        return R.layout.news_item_video_for_you;
    }

    /**
     * Type 22 inflates news_item_video_for_you and gets a ListVideoViewHolder unless a subclass
     * overrides this or getForYouVideoLayout.
     */
    protected BaseVideoViewHolder createForYouHolder(View view) {
        return new ListVideoViewHolder(view);
    }

    protected BaseVideoViewHolder createForYouAltHolder(View view) {
        return new YoutubeVideoViewHolder(view);
    }

    protected BaseVideoViewHolder createVideoAltHolder(View view) {
        // Written fully qualified because the imported VideoViewHolder is a different class.
        return new com.belvalin.adapters.vh.recycler.news.video.viewholder.VideoViewHolder(view);
    }
}
