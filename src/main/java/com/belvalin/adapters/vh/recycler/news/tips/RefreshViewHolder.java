/*
 * Holder for the tap-to-refresh tip row. The constructor finds the refresh text, title and
 * last-read layout, and when LanguageManager asks for centered titles it replaces their layout
 * params with centered ones. Clicks set through setOnClickListener2 go to onItemClicked, which
 * hands the item and the holder's position to the listener.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;
import com.belvalin.R;

/**
 * <pre>
 *     desc   : 刷新点击Holder
 * </pre>
 */

public class RefreshViewHolder extends NewsItemViewHolder {
    public TextView tapToRefreshTv;
    public TextView titleTv;
    public RelativeLayout lastTimeReadLayout;

    public RefreshViewHolder(View itemView) {
        super(itemView);
        tapToRefreshTv = (TextView) findViewById(R.id.tap_to_refresh_tv);
        titleTv = (TextView) findViewById(R.id.news_item_title_tv);
        lastTimeReadLayout=(RelativeLayout) findViewById(R.id.last_time_read_layout);
        // The layout params from XML are replaced only in centered mode; otherwise the layout
        // file's positions stay.
        if (LanguageManager.getInstance().useCenteredTitle(getContext())) {
            RelativeLayout.LayoutParams tip = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Places the refresh text directly below the title, full width, with centered text.
            tip.addRule(RelativeLayout.BELOW, R.id.news_item_title_tv);
            tip.addRule(RelativeLayout.CENTER_HORIZONTAL);
            tapToRefreshTv.setLayoutParams(tip);
            tapToRefreshTv.setGravity(Gravity.CENTER);
            // The -3 dp top padding pulls the text up toward the title, and 5 dp of padding stays
            // below it.
            tapToRefreshTv.setPadding(0, ScreenUtils.dpToPx(getContext(), -3), 0, ScreenUtils.dpToPx(getContext(), 5));

            RelativeLayout.LayoutParams title = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            title.addRule(RelativeLayout.CENTER_HORIZONTAL);
            // The title is centered across the full width, with a 5 dp left margin and 5 dp of
            // vertical padding.
            title.leftMargin=ScreenUtils.dpToPx(getContext(), 5);
            titleTv.setLayoutParams(title);
            titleTv.setGravity(Gravity.CENTER);
            titleTv.setPadding(0, ScreenUtils.dpToPx(getContext(), 5), 0, ScreenUtils.dpToPx(getContext(), 5));
        }
    }

    @Override
    public void setItemClickListener(final NewsItem item, final OnItemClickListener<NewsItem> listener) {
        setOnClickListener2(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(item, listener);
            }
        });
    }

    @Override
    protected void onItemClicked(NewsItem item, OnItemClickListener<NewsItem> listener) {
        // A null listener makes the click do nothing.
        if (listener != null) {
            listener.onClick(item,position);
        }
    }
}
