/*
 * Turns an article-list entry into an in-feed update card when its "app_info" describes a newer
 * app version. For a newer version it records an analytics event. Then either the APK download is
 * started by broadcast and null is returned, or a NewsItem built from "data" is returned, with its
 * fields overwritten to mark it as an update card. In every other case parse returns null.
 * setQuickRead only changes the source label sent with the analytics event.
 */
package com.belvalin.parser;

import android.content.Context;

import com.belvalin.statistics.Analytics;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.AppInfo;
import com.belvalin.beans.NewsItem;
import com.belvalin.net.parser.article.ArticleParser;
import com.belvalin.R;
import com.belvalin.support.ApkUpdateManager;
import com.belvalin.update.UpdatePresenter;

import org.json.JSONObject;

public class UpdateAwareNewsParser implements NewsItemParser {
    /**
     * This static instance is shared by every UpdateAwareNewsParser.
     */
    private static ArticleParser articleParser = new ArticleParser();
    private AppInfoParser appInfoParser = new AppInfoParser();
    private boolean quickRead = false;

    @Override
    public NewsItem parse(JSONObject obj) {
        if (obj != null) {
            AppInfo appInfo = appInfoParser.parse(obj.optJSONObject("app_info"));
            Context context = BelvaLinApp.getInstance();
            if (UpdatePresenter.isNewVersion(context, appInfo)) {
                // The event source is "quickread" when setQuickRead(true) was called, and
                // "article_list" otherwise.
                Analytics.trackUpdateFound(appInfo.versionName, quickRead ? "quickread" : "article_list");
                if (ApkUpdateManager.getInstance().shouldDownloadApk(appInfo)) {
                    ApkUpdateManager.getInstance().sendDownloadBroadcast(appInfo);
                    // Returning null here means no card is shown while the download is started.
                    return null;
                } else {
                    NewsItem updateItem = articleParser.parse(obj.optJSONObject("data"));
                    if (ApkUpdateManager.getInstance().hasDownloadedApk(appInfo)) {
                        // When the description is non-null it is followed by a space, so "Fixes"
                        // becomes "Fixes " plus the tip. When it is null only the tip is used.
                        String desc = appInfo.description == null ? "" : appInfo.description + " ";
                        updateItem.title = desc + BelvaLinApp.getInstance().getString(R.string.apk_downloaded_tip);
                    }
                    // These values overwrite whatever the article parser set, so the card is
                    // always typed and labelled as an update.
                    updateItem.type = 17;
                    updateItem.contentType = "update";
                    updateItem.subtitle = context.getString(R.string.app_name);
                    // The url holds the decimal string of a layout resource id, not a web address.
                    updateItem.url = R.id.news_content_layout + "";
                    updateItem.appInfo = appInfo;
                    return updateItem;
                }
            }
        }
        return null;
    }

    @Override
    public void setQuickRead(boolean quickRead) {
        this.quickRead = quickRead;
    }
}
