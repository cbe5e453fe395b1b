/*
 * Shows WhatsAppShareHelper's share dialog with the saved image, text and link, then answers the
 * JS callback with an empty JSON object.
 */
package com.belvalin.jsbridge.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v7.app.AppCompatActivity;

import com.brivotec.bridge.JsCallback;
import com.belvalin.mvp.ui.main.newslist.presenter.action.WhatsAppShareHelper;

import java.io.File;
import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class ShareToNewsAction extends ShareAction {

    public ShareToNewsAction(WeakReference<Activity> activityRef) {
        super(activityRef);
    }

    @Override
    protected void doShare(Bitmap bitmap, String localPath, String shareText, String shareUrl, JsCallback callback) {
        WhatsAppShareHelper helper = new WhatsAppShareHelper();
        // The activity must be an AppCompatActivity, or this cast throws.
        helper.showShareDialog((AppCompatActivity) activityRef.get(), shareText, shareUrl, new File(localPath));

        if(callback != null){
            // The empty result is sent as soon as the dialog is shown, not after the user finishes
            // sharing.
            callback.onResult(new JSONObject());
        }
    }
}
