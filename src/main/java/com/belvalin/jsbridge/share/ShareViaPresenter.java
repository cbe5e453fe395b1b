/*
 * Sends the saved image and text directly to WhatsApp through WhatsAppShareHelper. shareUrl is not
 * passed on, and the JS callback is answered through a JsonResultListener wrapping it.
 */
package com.belvalin.jsbridge.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.brivotec.bridge.JsCallback;
import com.belvalin.mvp.ui.main.newslist.presenter.action.WhatsAppShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShareViaPresenter extends ShareAction {


    public ShareViaPresenter(WeakReference<Activity> ref) {
        super(ref);
    }

    @Override
    protected void doShare(Bitmap bitmap, String localPath, String shareText, String shareUrl, JsCallback callback) {
        WhatsAppShareHelper helper = new WhatsAppShareHelper();
        helper.shareTextAndFileToWhatsApp(activityRef.get(),
                shareText,
                new File(localPath),
                4899,
                new WhatsAppShareHelper.JsonResultListener(callback));

    }
}
