/*
 * Receives a link, turns recognised article links into an in-app detail deep link, and forwards
 * the result to SplashActivity as a VIEW intent, then finishes without showing anything. Any other
 * URI, and an article URI whose language is rejected or whose language or id is empty, is passed
 * on unchanged.
 */
package com.belvalin.mvp.ui.viewsource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.splash.SplashActivity;

import java.util.List;

/**
 * Browser loading route
 */

public class BrowserRouteActivity extends Activity {

  /**
   * Maps a subdomain label to a language code; for example "tamil" gives "ta" and "www" gives
   * "en". An unknown or empty label gives "", and LanguageManager then judges that value.
   */
  private String toLanguageCode(String host) {
    if (TextUtils.isEmpty(host))
      return "";

    String languageCode = "";
    switch (host) {
      case "www":
        languageCode = "en";
        break;
      case "hindi":
        languageCode = "hi";
        break;
      case "tamil":
        languageCode = "ta";
        break;
      case "telugu":
        languageCode = "te";
        break;
      case "malayalam":
        languageCode = "ml";
        break;
      case "kannada":
        languageCode = "kn";
        break;
      case "punjabi":
        languageCode = "pa";
        break;
      case "marathi":
        languageCode = "mr";
        break;
      case "gujarati":
        languageCode = "gu";
        break;
      case "bengali":
        languageCode = "bn";
        break;
      default:
        break;
    }
    return languageCode;
  }

  /**
   * Unlike BrowserActivity.start, no FLAG_ACTIVITY_NEW_TASK is added here.
   */
  public static void start(Context context, Uri uri) {
    Intent intent = new Intent(context, BrowserRouteActivity.class);
    intent.setData(uri);
    context.startActivity(intent);
  }

  /**
   * A URI counts as an article when "/article/" appears anywhere in its string form.
   */
  private boolean isArticleUrl(Uri uri) {
    if (uri != null) {
      String urlStr = uri.toString();
      return !TextUtils.isEmpty(urlStr)
        && urlStr.contains("/article/");
    }
    return false;
  }

  /**
   * 将文章链接转换为详情页深链接，语言不支持时返回原链接
   */
  private Uri rewriteUri(Uri uri) {
    String host = uri.getHost();
    List<String> pathSegment = uri.getPathSegments();

    String lang = "";
    String id = "";
    if (host.contains("linkmirror.example")) {
      lang = toLanguageCode(host.substring(0, host.indexOf(".")));
      id = CollectionUtils.isNotEmpty(pathSegment) && pathSegment.size() > 2 ? pathSegment.get(2) : "";
    } else if (host.contains("articlehub.example")) {
      if (CollectionUtils.isNotEmpty(pathSegment) && pathSegment.size() > 2) {
        lang = pathSegment.get(0);
        id = pathSegment.get(2);
      }
    }

    // When LanguageManager rejects lang, the original URI is returned before the id is even
    // considered.
    if (!LanguageManager.getInstance().isLanguageValid(getApplicationContext(), lang)) {
      return uri;
    }

    if (!TextUtils.isEmpty(lang) && !TextUtils.isEmpty(id)) {
      String newUrl = "belvalin://detail?id=" + id + "&type=article&lang=" + lang;
      uri = Uri.parse(newUrl);
    }
    return uri;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent newIntent = new Intent(BrowserRouteActivity.this, SplashActivity.class);
    newIntent.setAction(Intent.ACTION_VIEW);
    Uri uri = getIntent().getData();

    // Only article URIs are rewritten. A null or non-article URI is passed to SplashActivity as it
    // is.
    newIntent.setData(isArticleUrl(uri) ? rewriteUri(uri) : uri);
    startActivity(newIntent);
    // Finishing right away keeps this routing activity out of the back stack.
    finish();
  }
}
