/*
 * Compact variant of the Google app-install ad row. It binds exactly as its parent does, and then,
 * only for items that AdStyleHelper reports as having large media, sizes the media view to the
 * fixed 1200:627 ratio.
 */
package com.belvalin.adapters.vh.recycler.news.ad;

import android.view.View;
import android.widget.TextView;

import com.belvalin.ad.style.AdStyleHelper;
import com.belvalin.beans.NewsItem;

public class CompactAppInstallAdHolder extends NativeAppInstallAdHolder {
    public CompactAppInstallAdHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void bindItem(int position, NewsItem item) {
        super.bindItem(position, item);

        // Rows without large media keep the height their layout gives the media view.
        if (AdStyleHelper.hasLargeMedia(item)) {
            resizeMediaView(item);
        }
    }

    /**
     * Left empty, so the title and body keep their layout's line settings.
     */
    @Override
    protected void limitTitleLines(TextView titleView, TextView bodyView) {

    }
}
