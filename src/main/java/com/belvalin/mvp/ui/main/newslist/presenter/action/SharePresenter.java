/*
 * Builds Android ACTION_SEND intents for news items, files and the app itself. It sends them
 * either straight to one target package or through a chooser dialog, and records each share in
 * analytics. The package-specific paths first check that the app is installed. If it is not, an
 * article share falls back to the custom share dialog and a file share opens the store listing.
 * Every direct launch goes through launchShareIntent, which pins the package, starts the activity
 * and then logs the Flurry, lifecycle-tracker and Analytics events. Share text comes from
 * buildShareText, which prefers a configured template over the built-in string resources.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;
import com.brivotec.utils.ScreenUtils;
import com.brivotec.utils.ToastUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.BelvaLinSdk;
import com.belvalin.statistics.Analytics;
import com.belvalin.beans.NewsItem;
import com.belvalin.beans.statistic.NewsReadRecord;
import com.belvalin.config.PromConfig;
import com.belvalin.config.ShareTipsConfig;
import com.belvalin.dialog.share.ShareTarget;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.presenter.BasePresenter;
import com.belvalin.mvp.ui.search.highlight.SearchTextFormatter;
import com.belvalin.api.ApiFactory;
import com.belvalin.api.ArticleActionApi;
import com.belvalin.R;
import com.belvalin.statistics.StatisticsManager;
import com.belvalin.statistics.event.EventFactory;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.fileuri.FileUriHelper;
import com.belvalin.market.MarketLauncher;
import com.simple.mvp.BaseView;

import java.io.File;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

public class SharePresenter extends BasePresenter<BaseView> {
    /**
     * One static API instance is shared by all presenters and created when the class loads; only
     * sendShareStatistics uses it.
     */
    private static ArticleActionApi articleActionApi = ApiFactory.newArticleActionApi();

    /**
     * Returns false for every target, so no target is treated as handled here.
     */
    public boolean isTargetClass(String target) {
        return false;
    }

    /**
     * Results from share activities are ignored by this presenter.
     */
    public void handleOnActivityResult(int requestCode, int resultCode, Intent data) {
        // nop
    }


    /**
     * An app that is not installed falls back to the system share dialog instead of failing;
     * otherwise the item's title and text are sent directly to the package.
     */
    private void shareToPackage(NewsItem item, String pkgName, Uri mediaIconUri) {
        if (!ScreenUtils.isAppInstalled(getContext(), pkgName)) {
            showCustomShareDialog(item);
        } else {
            // Only this exact package name selects the WhatsApp variant of the share template in
            // buildShareText.
            boolean whatsappShare = "com.whatsapp".equals(pkgName);
            shareTo(getShareTitle(getContext(), item), prepareShareText(item, whatsappShare), pkgName, mediaIconUri);
        }
    }

    public void shareToTwitter(NewsItem item) {
        shareToPackage(item, "com.twitter.android", null);
    }

    public void shareToWhatsApp(NewsItem item, Uri gifIconUri) {
        shareToPackage(item, "com.whatsapp", gifIconUri);
    }

    /**
     * Tags the Flurry "Share" event as coming from the article end, with the given key as
     * platform; a null key is passed through as is.
     */
    public void flurryEvent(String key) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "articleEnd");
        map.put("platform", key);
        FlurryAgent.logEvent("Share", map);
    }

    /**
     * Returns an empty string for a null item. It returns the item's own title for non-mini-video
     * items, and also when there is no context, because the resource lookup needs one. Mini videos
     * with a context get the localized default gif title.
     */
    private static String getShareTitle(Context context, NewsItem item) {
        if (item == null) {
            return "";
        }

        if (!item.isMiniVideo() || context == null) {
            return item.title;
        }

        return context.getResources().getString(R.string.share_gif_default_title);
    }

    /**
     * The file is attached as an image stream only when a URI can be produced, and sms_body is
     * added only in that case. Otherwise the intent degrades to plain text, and EXTRA_TEXT carries
     * the text in both cases.
     */
    private Intent buildFileShareIntent(File file, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        Uri uri = FileUriHelper.getUriForFile(BelvaLinSdk.getContext(), file, intent);
        if (uri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, uri);
            intent.setType("image/*");
            intent.putExtra("sms_body", text);
        } else {
            intent.setType("text/plain");
        }
        intent.putExtra(Intent.EXTRA_TEXT, text);

        return intent;
    }

    /**
     * When the package is missing, this opens its store listing and returns without sharing or
     * logging anything.
     */
    private void shareFileToPackage(File file, String text, String pkgName) {
        if (!ScreenUtils.isAppInstalled(getContext(), pkgName)) {
            MarketLauncher.openInMarket(getContext(), pkgName);
            return;
        }

        Intent intent = buildFileShareIntent(file, text);
        launchShareIntent(pkgName, intent);
    }

    /**
     * Setting the package restricts delivery to that one app. Because the catch only shows a
     * toast, the statistics below are still recorded when no activity was found.
     */
    private void launchShareIntent(String pkgName, Intent intent) {
        intent.setPackage(pkgName);
        try {
            getContext().startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtils.show(getContext(), "Can't find share component to share");
        }

        // Only these two packages map to a platform key, compared case-insensitively; any other
        // package leaves platform null.
        String platform = null;
        if (pkgName.equalsIgnoreCase("com.twitter.android")) {
            platform = "twitter";
        } else if (pkgName.equalsIgnoreCase("com.whatsapp")) {
            platform = "whatsapp";
        }

        flurryEvent(platform);

        AppLifecycleTracker.getInstance().onShareAction();

        Analytics.trackShare(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
    }

    /**
     * With a URL, a configured article template is used, choosing the WhatsApp variant when the
     * flag is set, with its placeholders filled in. Without a template, the text is the resource
     * tip, a space and the URL. Without a URL, the text is the configured app tips or the resource
     * fallback. For example, the template "{{title}} - {{url}}" with title "A" and URL "u" gives
     * "A - u".
     */
    protected String buildShareText(String title, String url, boolean isWhatsape) {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(url)) {
            String format = ShareTipsConfig.getInstance().getShareArticleTips(isWhatsape);
            if (TextUtils.isEmpty(format)) {
                builder.append(getString(R.string.share_article_tips))
                        .append(" ")
                        .append(url);
            } else {
                // String.replace substitutes every occurrence of each placeholder. The title has
                // search highlight markup stripped first. The timeStamp value equals the current
                // time in epoch milliseconds.
                String text = format.replace("{{title}}", SearchTextFormatter.stripHighlight(title))
                        .replace("{{url}}", url)
                        .replace("{{pcode}}", PromConfig.getPromotionCode())
                        .replace("{{timeStamp}}", String.valueOf(new Timestamp(System.currentTimeMillis()).getTime()));
                builder.append(text);
            }
        } else {
            String tips = ShareTipsConfig.getInstance().getShareAppTips();
            if (TextUtils.isEmpty(tips)) {
                tips = getString(R.string.share_app_tips);
            }
            builder.append(tips);
        }

        return builder.toString();

    }

    /**
     * Uses the non-WhatsApp template.
     */
    public String prepareShareText(NewsItem item) {
        return prepareShareText(item, false);
    }

    public String prepareShareText(NewsItem item, boolean isWhatsApp) {
        // The item's detailText serves as the link; an empty detailText switches buildShareText to
        // the app-share tips. The item is dereferenced, so it must not be null.
        return buildShareText(item.title, item.detailText, isWhatsApp);
    }

    /**
     * Sends a read record built from the item to the backend through the shared API.
     */
    public void sendShareStatistics(NewsItem item) {
        articleActionApi.recordShare(NewsReadRecord.fromNewsItem(item));
    }

    /**
     * Returns early when no view is attached. The default intent carries FLAG_ACTIVITY_NEW_TASK,
     * which Android requires when starting from a non-Activity context.
     */
    public void showCustomShareDialog(final NewsItem item) {
        if (getView() == null) {
            return;
        }

        Intent intent = createShareIntent(getShareTitle(getContext(), item), prepareShareText(item), null);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        SystemShareDialog dialog = new SystemShareDialog(getContext());
        // Any pick in the dialog records the lifecycle share, the Flurry and statistics "system"
        // share, and the Analytics share.
        dialog.setCallback(new OnItemClickListener<ShareTarget>() {
            @Override
            public void onClick(ShareTarget shareTarget, int type) {
                AppLifecycleTracker.getInstance().onShareAction();

                shareToSystem(item);

                Analytics.trackShare(getContext(), LanguageManager.getInstance().getLanguage(getContext()));
            }
        });
        // Rewrites the intent per target. WhatsApp gets the WhatsApp-template text in both text
        // extras, matched by exact package name. Facebook, matched case-insensitively, gets a
        // fresh intent with the title as its text and the link in a "url" extra.
        dialog.setIntentResolver(new SystemShareDialog.IntentResolver() {
            @Override
            public Intent resolve(String pkgName, Intent intent) {
                if ("com.whatsapp".equals(pkgName) && intent != null) {
                    String text = prepareShareText(item, true);
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra("sms_body", text);
                }

                if ("com.facebook.katana".equalsIgnoreCase(pkgName)) {
                    intent = createShareIntent(item.title, item.title, null);
                    intent.putExtra("url", item.detailText);
                }

                return intent;
            }
        });
        dialog.setShareIntent(intent);

        DialogUtils.show(dialog);
    }

    /**
     * Records the share under type bottomBar and platform system, both in Flurry and as a
     * StatisticsManager event keyed by the item's url.
     */
    private void shareToSystem(NewsItem item) {
        Map<String, String> map = new HashMap<>();
        map.put("type", "bottomBar");
        map.put("platform", "system");
        FlurryAgent.logEvent("Share", map);

        StatisticsManager.getInstance().report(EventFactory.shareEvent(
                item.url,
                "bottomBar",
                "system"
        ));
    }


    public static Intent createShareIntent(String title, String text, Uri icon) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        intent.putExtra("sms_body", text);
        if (icon != null) {
            intent.putExtra(Intent.EXTRA_STREAM, icon);
            intent.setType("image/*");
        }

        return intent;
    }

    /**
     * The fixed title and text are set first, so caller extras with the same keys replace them.
     * The file stream is added last, and the type stays text/plain even when a file is attached.
     */
    public static Intent createShareAppIntent(File file, Bundle extras) {
        Intent intent = new Intent(Intent.ACTION_SEND);

        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TITLE, "Daily Brief");
        intent.putExtra(Intent.EXTRA_SUBJECT, "subject");
        intent.putExtra(Intent.EXTRA_TEXT, "Daily Brief");

        intent.putExtras(extras);

        if (file != null) {
            intent.putExtra(Intent.EXTRA_STREAM, FileUriHelper.getUriForFile(BelvaLinSdk.getContext(), file, intent));
        }

        return intent;
    }

    /**
     * Sends the app-share intent directly to the package and records the same statistics as other
     * direct shares.
     */
    public void shareApp(String pkgName, File file, Bundle extras) {
        Intent intent = createShareAppIntent(file, extras);
        launchShareIntent(pkgName, intent);
    }

    /**
     * Sends the share to one package without any installation check; a missing app is handled by
     * the toast in launchShareIntent.
     */
    public void shareTo(String title, String text, String pkg, Uri icon) {
        Intent intent = createShareIntent(title, text, icon);
        launchShareIntent(pkg, intent);
    }

    /**
     * Opens the store listing instead when WhatsApp is not installed.
     */
    public void shareImageToWhatsapp(File file, String text) {
        shareFileToPackage(file, text, "com.whatsapp");
    }
}
