/*
 * Builds a vertical related-news list by hand instead of using a ListView. It asks
 * RelatedNewsAdapter for each row view and adds the rows directly under a title row, with dividers
 * between rows. bindRelatedNews stores the list and the news item, wires item clicks through
 * RelatedNewsListener, and builds the rows. refresh rebuilds from the stored list, and release
 * returns the row holders to RelatedNewsCache and empties the layout. The ids of opened related
 * items are collected for getClickRelativeNews.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.belvalin.R;
import com.belvalin.adapters.list.related.RelatedNewsAdapter;
import com.belvalin.adapters.list.related.RelatedNewsCache;
import com.belvalin.adapters.list.related.RelatedNewsViewHolder;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.presenter.NewsDetailPresenter;
import com.brivotec.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class RelativeNewsLayout extends LinearLayout {
    RelatedNewsAdapter adapter = new RelatedNewsAdapter();
    /**
     * Tracks the holders of the rows now shown so release can hand them back to RelatedNewsCache.
     */
    List viewHolders = new ArrayList();
    private NewsItem newsItem;
    private List relatedNews;
    /**
     * Ids in click order, with repeats kept; neither refresh nor release clears this list.
     */
    private ArrayList clickedRelatedNews = new ArrayList();

    public RelativeNewsLayout(Context context) {
        this(context, (AttributeSet) null);
    }

    public RelativeNewsLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOrientation(VERTICAL);
        setVisibility(View.GONE);
    }

    /**
     * position is the adapter index. The id is recorded before the detail screen is opened.
     */
    final void openRelatedNews(int position) {
        NewsItem item = (NewsItem) this.adapter.getItem(position);
        clickedRelatedNews.add(item.id);
        NewsDetailPresenter.jumpToDetailActivity(getContext(), position, item, "related");
    }

    /**
     * Needs a non-null newsItem because each holder's style comes from it. Rows whose tag is not a
     * RelatedNewsViewHolder are added without style, tracking or divider. For example, three rows
     * give: title, row0, divider, row1, divider, row2.
     */
    private void setupRelatedItems(List newsList) {
        View title = LayoutInflater.from(this.getContext()).inflate(R.layout.e9, this, false);
        this.addView(title);

        for(int i = 0; i < newsList.size(); ++i) {
            View convertView = adapter.getView(i, null, this);
            this.addView(convertView);
            Object tag = convertView.getTag();
            if(tag instanceof RelatedNewsViewHolder) {
                RelatedNewsViewHolder holder = (RelatedNewsViewHolder) tag;
                holder.setStyle(newsItem.getStyle());
                viewHolders.add(holder);
                // the last item gets no divider
                if(holder != null && holder.divider != null && i < newsList.size() - 1) {
                    this.addView(holder.divider);
                }
            }
        }

    }

    /**
     * Clears the adapter and views first so rows are not added twice; passing null keeps the
     * stored newsItem.
     */
    public void refresh() {
        if(this.relatedNews != null) {
            this.adapter.clear();
            this.removeAllViews();
            bindRelatedNews(this.relatedNews, null);
        }
    }

    public void bindRelatedNews(List relatedNews, NewsItem newsItem) {
        // A null or empty list changes nothing, so a layout that was never bound stays GONE.
        if(!CollectionUtils.isEmpty(relatedNews)) {
            if(newsItem != null) {
                this.newsItem = newsItem;
            }
            this.adapter.setNewsItem(this.newsItem);

            this.relatedNews = relatedNews;
            this.adapter.setData(this.relatedNews);
            this.adapter.setOnItemClickListener(new RelatedNewsListener(this));
            setVisibility(View.VISIBLE);
            setupRelatedItems(this.relatedNews);
        }

    }

    /**
     * After recycling, the holder list is cleared so a later release cannot recycle the same
     * holders twice. relatedNews is kept, so refresh can rebuild afterwards.
     */
    public synchronized void release() {
        RelatedNewsCache.getInstance().recycle(this.viewHolders);
        this.viewHolders.clear();
        this.adapter.setOnItemClickListener((AdapterView.OnItemClickListener) null);
        BelvaLinApp.getInstance().releaseMemory();
        this.removeAllViews();
    }

    public ArrayList getClickRelativeNews() {
        return this.clickedRelatedNews;
    }
}
