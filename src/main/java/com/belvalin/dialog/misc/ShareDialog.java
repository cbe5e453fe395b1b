/*
 * Offers three share buttons for a news item. Each button passes the item to a SocialPresenter,
 * logs a share event and closes the dialog. The presenter is created in the constructor, using
 * MainActivity's instance and the dialog's context, before any button can be clicked.
 */
package com.belvalin.dialog.misc;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.brivotec.ui.dialog.BaseContentDialog;
import com.brivotec.utils.CollectionUtils;
import com.belvalin.beans.NewsItem;
import com.belvalin.mvp.ui.main.MainActivity;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.R;
import com.belvalin.statistics.Analytics;
import com.belvalin.statistics.event.Event;
import com.belvalin.statistics.event.EventFactory;

public class ShareDialog extends BaseContentDialog implements View.OnClickListener {
    private SocialPresenter presenter;
    private NewsItem news;

    public ShareDialog(Context context, NewsItem news) {
        super(context, R.style.system_share_dialog_style);
        this.news = news;
        // Changes the caller's NewsItem: an empty or missing images list is replaced with
        // relatedImages.
        if (this.news != null && CollectionUtils.isEmpty(this.news.images)) {
            this.news.images = news.relatedImages;
        }
        initPresenter();
    }

    private void initPresenter() {
        presenter = new SocialPresenter(MainActivity.getInstance());
        presenter.attach(getContext(), null);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_special_news_share;
    }

    @Override
    protected void bindViews() {
        findViewById(R.id.video_share_facebook).setOnClickListener(this);
        findViewById(R.id.video_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.video_share_twitter).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // where stays empty for any other view id, so no analytics event is sent, but the dialog
        // still closes.
        String where = "";
        if (viewId == R.id.video_share_facebook) {
            presenter.shareNewsToFacebook(this.news);
            where = "facebook";
        } else if (viewId == R.id.video_share_whatsapp) {
            presenter.shareToWhatsApp(this.news);
            where = "whatsapp";
        } else if (viewId == R.id.video_share_twitter) {
            presenter.shareToTwitter(this.news);
            where = "twitter";
        }
        // A null news item skips tracking, because the event needs its url.
        if (!TextUtils.isEmpty(where) && news != null) {
            // The event records the item's url, the fixed source topicNews and the service that
            // was chosen.
            Event event = EventFactory.shareEvent(news.url, "topicNews", where);
            Analytics.getInstance().trackShareEvent(event);
        }
        this.dismiss();
    }
}
