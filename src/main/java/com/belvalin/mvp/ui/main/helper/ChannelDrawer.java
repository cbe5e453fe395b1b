/*
 * Fills a drawer ListView with channel rows. Each row gets a colour from a fixed nine-colour cycle
 * and an icon loaded from a remote URL built from the channel category. A tap on a row reports the
 * row position through the ItemClickListener stored by bindChannels. bindChannels has to run
 * before any row is bound, because the rows read that listener field.
 */
package com.belvalin.mvp.ui.main.helper;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.brivotec.utils.adapter.BaseListAdapter;
import com.brivotec.utils.adapter.holder.ItemViewHolder;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.ChannelItem;
import com.belvalin.config.AppStyleConfig;
import com.belvalin.config.AutoLocationPrefs;
import com.belvalin.support.DebugLog;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class ChannelDrawer {
    /**
     * Stored on every successful bindChannels call and read when a row is tapped, so the latest
     * binding's listener handles taps on every row.
     */
    private ItemClickListener itemClickListener;

    public void bindChannels(ListView list, List<ChannelItem> channels, ItemClickListener itemClickListener) {
        // A null list returns early without storing the listener, so an earlier listener stays
        // active.
        if (list == null) {
            return;
        }

        this.itemClickListener = itemClickListener;
        // A fresh adapter is built on each call, so rebinding replaces the rows and never appends
        // to them.
        CateAdapter cateAdapter = new CateAdapter();
        list.setAdapter(cateAdapter);

        cateAdapter.addAll(channels);
    }


    private class CateAdapter extends BaseListAdapter<ChannelItem, CateViewHolder> {

        @Override
        protected CateViewHolder createViewHolder(ViewGroup parent, ChannelItem channelItem, int viewType) {
            View view = inflate(R.layout.item_drawer_cate, parent);
            return new CateViewHolder(view);
        }
    }

    private class CateViewHolder extends ItemViewHolder<ChannelItem> {
        public ImageView icon;
        public TextView nameView;

        public CateViewHolder(View view) {
            super(view);

            icon = (ImageView) view.findViewById(R.id.iv_cate_img);
            nameView = (TextView) view.findViewById(R.id.tv_cate_name);
        }

        /**
         * Fills the channel category into the URL template. A category equal to the current city
         * key, ignoring case, is swapped for "local" so every city shares one icon. A null item or
         * an empty category gives an empty string in place of a URL.
         */
        private String buildIconUrl(ChannelItem data) {
            String cateurl = "http://static.newsreader.example/icon/nav/%s.png";

            String local = AutoLocationPrefs.getInstance().getCityKey();
            String category = "";
            if (data != null) {
                category = data.category;
            }

            if (!TextUtils.isEmpty(local) && local.equalsIgnoreCase(category)) {
                category = "local";
            }

            if (!TextUtils.isEmpty(category)) {
                cateurl = String.format(cateurl, category);
            } else {
                cateurl = "";
            }

            return cateurl;
        }

        /**
         * Removes the URL from both the memory cache and the disk cache, so the next load
         * downloads the icon again. Any failure is only printed and does not stop the bind.
         */
        private void clearImageCache(String url) {
            if (!TextUtils.isEmpty(url)) {
                try {
                    ImageLoader.getInstance().getMemoryCache().remove(url);
                    ImageLoader.getInstance().getDiskCache().remove(url);
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * If the loader runs out of memory, the error is printed and the memory cache is emptied.
         * The icon for that row is then left unloaded.
         */
        private void loadIcon(String url, ImageView image) {
            try {
                ImageLoaderHelper.getInstance().displayWithOptions(url, image, ImageOptions.getCateLogoOptions());
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
                ImageLoaderHelper.getInstance().clearMemoryCache();
            }
        }

        @Override
        public void bind(ChannelItem data, final int position) {
            nameView.setText(data.name);
            // The nine colours repeat by position. For example, position 10 gives 10 % 9 = 1, the
            // second colour.
            itemView.setBackgroundColor(CATE_COLORS[position % 9]);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (itemClickListener != null) {
                        // The position is captured when the row is bound, so the tap reports the
                        // position of that binding.
                        itemClickListener.onItemClick(position);
                    }
                }
            });

            //删除旧的icon
            String iconurl = buildIconUrl(data);
            DebugLog.logError("##", "cate_icon: " + iconurl);

            // Only when the style config says the icons changed is the cached copy dropped before
            // loading, so stale icons get replaced.
            if (AppStyleConfig.getInstance().isCateIconUpdated()) {
                clearImageCache(iconurl);
            }

            loadIcon(iconurl, icon);
        }
    }

    public interface ItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Must keep at least nine entries, because bind indexes this array with position % 9.
     */
    private static final int[] CATE_COLORS = new int[]{
            Color.parseColor("#f9bf45"),
            Color.parseColor("#00838f"),
            Color.parseColor("#66c3b1"),
            Color.parseColor("#2b80b9"),
            Color.parseColor("#b4316c"),
            Color.parseColor("#4e4f97"),
            Color.parseColor("#ed6767"),
            Color.parseColor("#3b5fc5"),
            Color.parseColor("#029688"),
    };
}
