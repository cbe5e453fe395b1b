/*
 * Wraps one inflated news card view, finding its image, title and settings link once in the
 * constructor. bind() fills the card from a NewsItem, and show() and hide() switch its visibility;
 * the lock screen sets the click listeners through getRootView() and getSettingText().
 */
package com.belvalin.mvp.ui.lockscreen;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.brivotec.utils.LocaleUtils;
import com.belvalin.app.ImageLoaderHelper;
import com.belvalin.beans.NewsItem;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.main.newslist.utils.ImageOptions;
import com.belvalin.R;
import com.belvalin.widgets.image.NewsRoundImageView;

public class NewsCardView {

    private View rootView;
    private NewsRoundImageView newsImage;
    private TextView titleView;
    private TextView settingText;

    public NewsCardView(View rootView) {
        this.rootView = rootView;

        newsImage = (NewsRoundImageView) this.rootView.findViewById(R.id.news_image);
        titleView = (TextView) this.rootView.findViewById(R.id.news_title);
        settingText = (TextView) this.rootView.findViewById(R.id.go_setting_tv);
    }

    public View getRootView() {
        return rootView;
    }

    /**
     * The given drawable is set first as a placeholder and replaced by the first image when the
     * item has one. The locale is applied to the card's context before the settings string is
     * read, and the string is wrapped in HTML u tags so it shows underlined.
     */
    public void bind(NewsItem item, int resources) {
        newsImage.setImageResource(resources);
        titleView.setText(item.title);

        if (item.images != null && item.images.size() > 0) {
            ImageLoaderHelper.getInstance().displayWithOptions(item.images.get(0).url, newsImage, ImageOptions.getDefaultOptions());
        }

        if (rootView != null) {
            Context context = rootView.getContext();
            LocaleUtils.applyLocale(context, LanguageManager.getInstance().getLanguage(context));
            String htmlText = context.getString(R.string.setting);
            settingText.setText(Html.fromHtml("<u>" + htmlText + "</u>"));
        }
    }

    public void hide() {
        if (rootView != null) rootView.setVisibility(View.GONE);
    }

    public void show() {
        if (rootView != null) rootView.setVisibility(View.VISIBLE);
    }

    public View getSettingText() {
        return settingText;
    }
}
