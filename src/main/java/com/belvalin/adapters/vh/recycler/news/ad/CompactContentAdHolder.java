/*
 * Compact variant of the Google content ad row. It binds as its parent does, then resizes the
 * media view to the 1200:627 ratio when AdStyleHelper reports large media.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.view.View;
import android.widget.TextView;

import com.belvalin.ad.style.AdStyleHelper;
import com.belvalin.beans.NewsItem;

/**
 * 系统内容类广告
 *
 */

public class CompactContentAdHolder extends NativeContentAdHolder {
    public CompactContentAdHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);

        // The check runs on every bind, so a recycled holder is resized again only for large-media
        // items.
        if (AdStyleHelper.hasLargeMedia(item)) {
            resizeMediaView(item);
        }
    }

    /**
     * The empty override means the title and body line limits are never changed from what the
     * layout defines.
     */
    @Override
    protected void limitTitleLines(TextView titleView, TextView bodyView) {

    }
}
