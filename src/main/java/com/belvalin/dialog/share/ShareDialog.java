package com.belvalin.dialog.share;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.belvalin.R;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.dialog.base.BaseDialog;
import com.belvalin.mvp.ui.BaseLoginActivity;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.ui.newsdetail.NewsDetailActivity;
import com.belvalin.statistics.Analytics;
import com.belvalin.support.TextSizeHelper;

/**
 * The "more" panel of the detail page: shares the article to WhatsApp, Facebook or Twitter,
 * changes the article font size and opens the report page. Sharing uses the hosting detail
 * screen's article and its SocialPresenter.
 */
public class ShareDialog extends BaseDialog implements View.OnClickListener {
    private static final int[] FONT_VIEW_IDS = {
            R.id.detail_font_small, R.id.detail_font_medium, R.id.detail_font_large, R.id.detail_font_xlarge
    };

    private final Context context;
    private FontListener fontListener;
    private ReportListener reportListener;
    private boolean reportVisible = true;

    public ShareDialog(Context context) {
        super(context, R.style.share_dialog_style);
        this.context = context;
        setContentView(R.layout.dialog_detail_share);
        backCancelable = touchCancelable = true;
    }

    @Override
    protected void bindListeners() {
        findViewById(R.id.detail_share_whatsapp).setOnClickListener(this);
        findViewById(R.id.detail_share_facebook).setOnClickListener(this);
        findViewById(R.id.detail_share_twitter).setOnClickListener(this);
        findViewById(R.id.detail_share_report).setOnClickListener(this);
        findViewById(R.id.detail_share_cancel).setOnClickListener(this);
        for (int id : FONT_VIEW_IDS) {
            findViewById(id).setOnClickListener(this);
        }
        findViewById(R.id.detail_share_report).setVisibility(reportVisible ? View.VISIBLE : View.GONE);
        markFontSize(AppSettings.getInstance().getFontSize());
    }

    @Override
    public void onAttachedToWindow() {
        // Full width at the bottom of the screen.
        Window window = getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams attr = window.getAttributes();
        attr.gravity = Gravity.BOTTOM;
        window.setAttributes(attr);
    }

    private void markFontSize(int fontSize) {
        for (int i = 0; i < FONT_VIEW_IDS.length; i++) {
            findViewById(FONT_VIEW_IDS[i]).setSelected(i == fontSize);
        }
    }

    private void selectFontSize(int fontSize) {
        AppSettings.getInstance().setFontSize(fontSize);
        markFontSize(fontSize);
        if (fontListener != null) {
            fontListener.onFont(fontSize, TextSizeHelper.getInstance().getSizeCode(fontSize));
        }
    }

    private NewsItem getNews() {
        return context instanceof NewsDetailActivity ? ((NewsDetailActivity) context).getNewsItem() : null;
    }

    private SocialPresenter getPresenter() {
        return context instanceof BaseLoginActivity ? ((BaseLoginActivity) context).getSocialPresenter() : null;
    }

    private void share(String platform) {
        NewsItem news = getNews();
        SocialPresenter presenter = getPresenter();
        if (news == null || presenter == null) {
            return;
        }
        if ("whatsapp".equals(platform)) {
            presenter.shareToWhatsApp(news);
        } else if ("facebook".equals(platform)) {
            presenter.shareNewsToFacebook(news);
        } else {
            presenter.shareToTwitter(news);
        }
        Analytics.logShare("detail_more", platform, news.contentType);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < FONT_VIEW_IDS.length; i++) {
            if (id == FONT_VIEW_IDS[i]) {
                // The panel stays open, so another size can be tried.
                selectFontSize(i);
                return;
            }
        }

        if (id == R.id.detail_share_whatsapp) {
            share("whatsapp");
        } else if (id == R.id.detail_share_facebook) {
            share("facebook");
        } else if (id == R.id.detail_share_twitter) {
            share("twitter");
        } else if (id == R.id.detail_share_report) {
            if (reportListener != null) {
                reportListener.onReport();
            }
        }
        dismiss();
    }

    /**
     * Takes effect when the panel is first shown.
     */
    public void setReportVisible(boolean visible) {
        this.reportVisible = visible;
    }

    public void setFontListener(FontListener fontListener) {
        this.fontListener = fontListener;
    }

    public void setReportListener(ReportListener reportListener) {
        this.reportListener = reportListener;
    }

    public interface FontListener {
        /**
         * @param fontSize index from 0 (small) to 3 (extra large)
         * @param fontName size code of the index, from "s" to "xl"
         */
        void onFont(int fontSize, String fontName);
    }

    public interface ReportListener {
        void onReport();
    }
}
