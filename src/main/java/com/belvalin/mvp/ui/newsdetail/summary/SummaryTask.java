/*
 * Builds a plain-text summary of a news item off the main thread and shows it in a layout inflated
 * from a ViewStub. doInBackground extracts text from the item's detail HTML once and caches it in
 * thumbText. onPostExecute inflates the layout on first use and shows it only for summaries of at
 * least 500 bytes. Before working, each step checks through the weak reference that the activity
 * still exists and is not finishing.
 */
package com.belvalin.mvp.ui.newsdetail.summary;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.mvp.ui.newsdetail.html.HtmlTextExtractor;
import com.belvalin.mvp.ui.newsdetail.widgets.NewsTitleHeaderView;
import com.belvalin.support.HighlightTextHelper;
import com.belvalin.R;

@SuppressWarnings("unchecked")
public final class SummaryTask extends WeakActivityTask {

    private TextView summaryText;

    private NewsTitleHeaderView summaryTitle;

    private ViewStub summaryStub;

    private RelativeLayout summaryLayout;

    private NewsItem newsItem;

    public SummaryTask(NewsDetailActivity newsDetailActivity, NewsItem newsItem, ViewStub summaryStub) {
        super(newsDetailActivity);
        this.newsItem = newsItem;
        this.summaryStub = summaryStub;
    }

    private void inflateSummary() {
        NewsDetailActivity activity = (NewsDetailActivity) activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }

        // A ViewStub can be inflated only once, so later calls reuse summaryLayout.
        if (summaryLayout == null && this.summaryStub != null) {
            summaryLayout = (RelativeLayout) summaryStub.inflate();
            summaryText = (TextView) summaryLayout.findViewById(R.id.acticle_summary_tv);
            summaryTitle = (NewsTitleHeaderView) summaryLayout.findViewById(R.id.summary_title_tv);
            summaryTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("click_new_summary");
                }
            });
        }
    }

    /**
     * Returns "" when the activity is gone. Otherwise it fills thumbText only when empty, so the
     * HTML is parsed once per item; this runs on the background thread and writes to the shared
     * item.
     */
    protected String buildSummary(Void... params) {
        NewsDetailActivity activity = (NewsDetailActivity) activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return "";
        }
        if (TextUtils.isEmpty(newsItem.thumbText)) {
            newsItem.thumbText = HtmlTextExtractor.extractText(newsItem.getDetailText());
        }
        return newsItem.thumbText;
    }

    public void hideSummary() {
        if (this.summaryLayout != null) {
            summaryLayout.setVisibility(View.GONE);
        }
    }

    /**
     * When the source page failed, it shows the failure layout instead. Otherwise the summary
     * appears, with highlight tags stripped from the title, only if it is at least 500 bytes in
     * the default charset; with UTF-8, 200 three-byte characters (600 bytes) show and 400 ASCII
     * characters (400 bytes) hide. The progress bar is made visible in both branches, and any
     * exception is printed and swallowed.
     */
    protected void showSummary(String summary) {
        NewsDetailActivity activity = (NewsDetailActivity) activityRef.get();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        try {
            inflateSummary();

            if (summaryLayout == null || activity.isFinishing()) {
                return;
            }

            if (newsItem == null) {
                return;
            }

            // show the failure page when the origin page failed to load
            if (activity.isOriginLoadFailed) {
                activity.showOriginFailedLayout();
                return;
            }

            if (!TextUtils.isEmpty(summary) && summary.getBytes().length >= 500) {
                summaryText.setText(summary);

                // title
                summaryTitle.setText(HighlightTextHelper.getInstance().removeHighlightTags(newsItem.title));

                summaryLayout.setVisibility(View.VISIBLE);
                activity.showSummaryAlphaView();
            } else {
                summaryLayout.setVisibility(View.GONE);
            }

            if (activity.mProgressBar != null) {
                activity.mProgressBar.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public boolean hasSummary() {
        // True only after the layout is inflated and summary text has been set.
        return summaryText != null && !TextUtils.isEmpty(summaryText.getText());
    }

    @Override
    protected void onPostExecute(Object summary) {
        showSummary((String) summary);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        return buildSummary((Void[]) objects);
    }
}
