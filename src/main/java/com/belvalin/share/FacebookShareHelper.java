package com.belvalin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;

/**
 * Posts a link to Facebook through the installed Facebook app's share composer.
 */
public class FacebookShareHelper {
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private final Activity activity;

    public FacebookShareHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * The callback hears 200 once the composer is opened, or -1 when there is no link or no
     * Facebook app to take it.
     */
    public void share(Context context, ShareContent content, ShareCallback callback) {
        Context target = activity != null ? activity : context;
        String link = content == null ? null : (!TextUtils.isEmpty(content.url) ? content.url : content.link);
        if (target == null || TextUtils.isEmpty(link)) {
            notifyResult(callback, -1);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.setPackage(FACEBOOK_PACKAGE);
        if (!TextUtils.isEmpty(content.title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, content.title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, link);
        if (!(target instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }

        if (intent.resolveActivity(target.getPackageManager()) == null) {
            notifyResult(callback, -1);
            return;
        }
        target.startActivity(intent);
        notifyResult(callback, 200);
    }

    private static void notifyResult(ShareCallback callback, int errCode) {
        if (callback != null) {
            callback.onShareResult(errCode);
        }
    }
}
