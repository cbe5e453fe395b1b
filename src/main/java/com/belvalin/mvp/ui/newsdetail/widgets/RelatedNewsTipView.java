/*
 * Header above the related news list: it inflates its layout into itself, starts hidden (GONE), is
 * tagged "clear", and gets a 5dp top padding and half that at the bottom.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import com.belvalin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.brivotec.utils.ScreenUtils;

/**
 * Header view shown above the related news.
 */
public class RelatedNewsTipView extends RelativeLayout {

    public RelatedNewsTipView(Context context) {
        super(context);

        LayoutInflater.from(context).inflate(R.layout.detail_related_news_header, this);
        setVisibility(GONE);
        setTag("clear");
        int margin = ScreenUtils.dp2px(getContext(), 5);
        // Integer halving; e.g. a 15 px margin gives 15 px top and 7 px bottom padding.
        setPadding(0, margin, 0, margin / 2);
    }

}
