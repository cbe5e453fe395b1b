/*
 * Text view for a news detail title, created in code or from a layout. Its text is passed through
 * HighlightTextHelper to become styled spans.
 */
package com.belvalin.mvp.ui.newsdetail.widgets;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.support.HighlightTextHelper;
import com.belvalin.R;

/**
 * Title of news detail.
 */
public class NewsTitleHeaderView extends AppCompatTextView {
    public NewsTitleHeaderView(final Context context) {
        super(context);
    }

    /**
     * Adds 10 dp of top padding and applies the title text appearance; none of the constructors
     * call this.
     */
    public void applyStyle(Context context) {
        int paddingTop = ScreenUtils.dpToPx(context, 10.0F);
        setPadding(0, paddingTop, 0, 0);
        setTextAppearance(context, R.style.video_detail_title_style);
    }

    public NewsTitleHeaderView(final Context context, final AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public NewsTitleHeaderView(final Context context, final AttributeSet attributeSet, final int defStyle) {
        super(context, attributeSet, defStyle);
    }

    /**
     * The layout's root must be this class for the cast to succeed. The view is inflated with the
     * parent's layout params but not attached, so the caller must add it.
     */
    public static NewsTitleHeaderView inflateWithTitle(ViewGroup parent, String detailTitle) {
        NewsTitleHeaderView titleView = (NewsTitleHeaderView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.detail_title_header_textview_layout, parent, false);
        titleView.setNewsTitle(detailTitle);
        return titleView;
    }

    public void setNewsTitle(final String title) {
        setText(HighlightTextHelper.getInstance().toSpanned(title));
    }

}
