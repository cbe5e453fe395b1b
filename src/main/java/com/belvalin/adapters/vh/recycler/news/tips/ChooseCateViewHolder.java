/*
 * Holder for the choose-category tip card. Tapping the go layout opens ChooseCateActivity, while a
 * click routed to onItemClicked only writes a debug log.
 */
package com.belvalin.adapters.vh.recycler.news.tips;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.adapters.vh.recycler.news.NewsItemViewHolder;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.category.ChooseCateActivity;
import com.belvalin.R;
import com.belvalin.support.DebugLog;

/**
 * <pre>
 *     desc   : 选择分类Holder
 * </pre>
 */

public class ChooseCateViewHolder extends NewsItemViewHolder {
    public View chooseGoLayout;
    public View goChooseTv;

    public ChooseCateViewHolder(View itemView) {
        super(itemView);
        titleView = (TextView) findViewById(R.id.news_item_title_tv);
        chooseGoLayout = findViewById(R.id.choose_go_layout);
        goChooseTv = findViewById(R.id.go_choose_tv);
        // Resolves the context at click time to start the activity, and passes from_list set to
        // true for ChooseCateActivity to read.
        chooseGoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ChooseCateActivity.class);
                intent.putExtra("from_list", true);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Overrides the inherited click handling so the listener is never called; only the log line
     * runs.
     */
    @Override
    protected void onItemClicked(final NewsItem item, OnItemClickListener<NewsItem> listener) {
        DebugLog.logError("", "### click cate");
    }
}
