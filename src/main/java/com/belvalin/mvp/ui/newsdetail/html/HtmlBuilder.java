/*
 * Builds the complete HTML page that the article view renders. The head links the stylesheet, and
 * the body holds empty header and article elements plus scripts. The scripts define CONFIG with
 * display and network settings, hasData, and data holding the article JSON, then load the bridge
 * script and the main script. The stylesheet and main script come from a cached download when
 * remote config gives a URL and the file exists; otherwise the bundled asset is used.
 */
package com.belvalin.mvp.ui.newsdetail.html;

import android.text.TextUtils;
import android.util.Log;

import com.brivotec.utils.ScreenUtils;
import com.belvalin.app.BelvaLinApp;
import com.belvalin.beans.NewsItem;
import com.belvalin.config.AppSettings;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.DynamicConfig;
import com.belvalin.host.LanguageManager;
import com.belvalin.support.TextSizeHelper;
import com.videolibrary.cache.VideoCacheManager;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 生成html页面，用于显示新闻内容（富文本）
 */
public final class HtmlBuilder {

    public static String buildHtml(NewsItem news) {
        // Sizes the builder from the detail text length, or 100 when there is none. This is only
        // an initial capacity.
        int estimateLength = TextUtils.isEmpty(news.getDetailText()) ? 100 : news.getDetailText().length();
        StringBuilder html = new StringBuilder(estimateLength);
        html.append("<!DOCTYPE html>").append("\n");
        html.append("<html>").append("\n");
        html.append(buildHead());
        html.append(buildBody(news));
        html.append("</html>").append("\n");
        return html.toString();
    }

    private static StringBuilder buildHead() {
        StringBuilder head = new StringBuilder();
        head.append("<head>").append("\n");
        head.append("<title>").append("</title>").append("\n");
        head.append("<meta http-\"X-UA-Compatible\" content=\"text/html;charset=utf-8\">").append("\n");
        head.append("<meta name=\"viewport\" content=\"width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0,user-scalable=no\">").append("\n");

        // A remote CSS URL is used only if HtmlResourceLoader has already cached it. Nothing is
        // downloaded here.
        String url = DynamicConfig.getInstance().getCssUrl();

        String styleLink;
        if (!TextUtils.isEmpty(url)) {
            // 2: css 样式表
            HtmlResourceLoader loader = new HtmlResourceLoader(url, 2);
            File cacheFile = loader.getCachedFile();

            if (cacheFile != null && cacheFile.exists()) {
                styleLink = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///" + cacheFile.getAbsolutePath() + "\">";
            } else {
                styleLink = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">";
            }
        } else {
            styleLink = "<link rel=\"stylesheet\" type=\"text/css\" href=\"file:///android_asset/html/stylesheets/main.css\">";
        }

        head.append(styleLink).append("\n");
        head.append("<link rel=\"icon\" href=\"data:;base64,=\">\n");
        head.append("</head>").append("\n");
        return head;
    }

    private static StringBuilder buildScripts(NewsItem news, boolean loadByData) {
        StringBuilder scripts = new StringBuilder();
        scripts.append("<script type=\"text/javascript\">");
        scripts.append("\n");
        scripts.append("var OS = 'Android';");
        scripts.append("\n");

        appendConfig(scripts, news);
        // hasData comes from buildBody and tells the page whether data holds article content.
        scripts.append("var hasData = " + (loadByData ? "true" : "false") + " ; ");
        scripts.append("\n");
        scripts.append("var data = ");
        // An item with empty detail yields "{}" here.
        scripts.append(String.valueOf(getRawJson(news)));
        scripts.append(" ;");
        scripts.append("</script>");
        scripts.append("\n");

        appendJsBridge(scripts);
        return scripts;
    }

    private static void appendJsBridge(StringBuilder scripts) {
        String url = DynamicConfig.getInstance().getJsUrl();

        // The bridge script always loads before the main script, so the main script can rely on
        // it.
        scripts.append("<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/JSBridge.js?v=1\"></script>");
        String mainScript;

        if (!TextUtils.isEmpty(url)) {
            // 1: js 脚本
            HtmlResourceLoader loader = new HtmlResourceLoader(url, 1);
            File script = loader.getCachedFile();
            if (script != null && script.exists()) {
                mainScript = "<script type=\"text/javascript\" src=\"file:///" + script.getAbsolutePath() + "\"></script>";
            } else {
                mainScript = "<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/main.js\"></script>";
            }
        } else {
            mainScript = "<script type=\"text/javascript\" src=\"file:///android_asset/html/javascripts/main.js\"></script>";
        }

        scripts.append(mainScript);
    }

    private static void appendConfig(StringBuilder scripts, NewsItem news) {
        BelvaLinApp application = BelvaLinApp.getInstance();
        // 像素数转dp
        int widthDp = ScreenUtils.pxToDp(application, ScreenUtils.getScreenWidth(application)) - 32;
        JSONObject configJson = new JSONObject();
        try {
            configJson.put("imgLoadType", ImageLoadTypes.getImageLoadType());
            configJson.put("gifLoadType", ImageLoadTypes.getGifLoadType(news));
            configJson.put("fontSize", TextSizeHelper.getInstance().getSizeCode(AppSettings.getInstance().getFontSize()));
            configJson.put("hasYTClient", false);
            configJson.put("lang", LanguageManager.getInstance().getLanguage(application));
            // Video-tab items that already carry detail text are reported as having network even
            // when offline.
            configJson.put("networkAvailable", ScreenUtils.isNetworkAvailable(application) || (news.tabVideo && !TextUtils.isEmpty(news.getDetailText())));
            configJson.put("screenWidth", widthDp);
            configJson.put("did", DeviceConfig.getInstance().getDeviceId());
            configJson.put("autoPlayVideo", ScreenUtils.isAutoPlayVideoEnabled(application));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        scripts.append("var CONFIG = " + configJson.toString() + " ;");
        scripts.append("\n");
    }

    private static StringBuilder buildBody(NewsItem news) {
        StringBuilder body = new StringBuilder();
        body.append("<body id=\"ND-article\">").append("\n");
        body.append("<header>").append("</header>").append("\n");
        body.append("<article>").append("</article>").append("\n");
        // hasData is true when the item has detail or non-empty detail text.
        body.append(buildScripts(news, !news.isDetailEmpty() || !TextUtils.isEmpty(news.getDetailText())));
        body.append("</body>");
        return body;
    }

    private static JSONObject getRawJson(NewsItem news) {
        if (news.isDetailEmpty()) {
            Log.e("", "### sampleapp: news raw json is empty");
            return new JSONObject();
        }
        // 如果为视频新闻，且已缓存，修改视频 URL
        if (news.isVideo()) {
            File cachedVideo = VideoCacheManager.getInstance(BelvaLinApp.getInstance()).getCachedFile(news.videoUrl);
            if (cachedVideo != null && cachedVideo.exists()) {
                String fileUrl = "file://" + cachedVideo.getAbsolutePath();
                news.putDetailExtra("local_video", fileUrl);
            }
        }
        return news.getDetailJson();
    }
}
