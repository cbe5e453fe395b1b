/*
 * Sends text, files or both to WhatsApp through ACTION_SEND intents pinned to its package, and
 * shows a system chooser dialog with per-target rewriting. Each share method builds its intent,
 * returns silently when no activity resolves it, and otherwise hands off to startForResult. For a
 * BaseAppCompatActivity, startForResult reports RESULT_OK through ShareResultCallback; any other
 * context gets a plain launch and no callback. JsonResultListener adapts that callback to a JS
 * bridge and fires only on success.
 */
package com.belvalin.mvp.ui.main.newslist.presenter.action;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;

import com.brivotec.bridge.JsCallback;
import com.brivotec.utils.ActivityUtils;
import com.brivotec.utils.PermissionUtils;
import com.brivotec.utils.dialog.DialogUtils;
import com.brivotec.utils.listener.OnItemClickListener;
import com.belvalin.statistics.Analytics;
import com.belvalin.dialog.share.ShareTarget;
import com.belvalin.dialog.share.SystemShareDialog;
import com.belvalin.host.LanguageManager;
import com.belvalin.mvp.ui.BaseAppCompatActivity;
import com.belvalin.usage.tracker.AppLifecycleTracker;
import com.belvalin.fileuri.FileUriHelper;

import java.io.File;

import org.json.JSONObject;

public class WhatsAppShareHelper {
    public void shareFileToWhatsApp(final Context context, File mediaFile,
                                    final int requestCode, final ShareResultCallback callback) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("*/*");

        if (mediaFile != null) {
            Uri uri = FileUriHelper.getUriWithReadFlag(intent, context, mediaFile,
                    !PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startForResult(context, intent, requestCode, callback);
        }
    }

    /**
     * The context is dereferenced without a null check, so callers must pass one.
     */
    public void shareTextToWhatsApp(Context context, String text,
                                    final int requestCode, final ShareResultCallback callback) {

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("text/plain");

        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startForResult(context, intent, requestCode, callback);
        }
    }

    public void shareTextAndFileToWhatsApp(Context context, String text, File mediaFile,
                                           int requestCode, ShareResultCallback callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setPackage("com.whatsapp");
        intent.setType("image/*");

        intent.putExtra(Intent.EXTRA_TEXT, text);

        if (mediaFile != null) {
            Uri uri = FileUriHelper.getUriWithReadFlag(intent, context, mediaFile,
                    !PermissionUtils.hasPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE));
            intent.putExtra(Intent.EXTRA_STREAM, uri);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            startForResult(context, intent, requestCode, callback);
        }
    }

    public interface ShareResultCallback {
        /**
         * @param res true when the share activity returned RESULT_OK
         */
        void onResult(boolean res);
    }

    /**
     * The listener is installed before the launch so that the result can reach it. It ignores
     * other request codes. Contexts that are not a BaseAppCompatActivity are started in a new task
     * and never invoke the callback. Any Throwable is printed and swallowed, and the callback is
     * not called.
     */
    private void startForResult(Context context, Intent intent, final int requestCode,
                                final ShareResultCallback callback) {
        try {
            Activity activity = ActivityUtils.findActivity(context);

            if (activity instanceof BaseAppCompatActivity) {
                BaseAppCompatActivity stackedActivity = (BaseAppCompatActivity) activity;
                stackedActivity.setResultListener(new BaseAppCompatActivity.ActivityResultListener() {
                    @Override
                    public void onResult(int reqCode, int resultCode, Intent data) {
                        if (reqCode == requestCode && callback != null) {
                            callback.onResult(resultCode == Activity.RESULT_OK);
                        }
                    }
                });
                stackedActivity.startActivityForResult(intent, requestCode);
            } else {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards only successful shares to the JS callback, as an empty JSON object; failures
     * produce no call at all.
     */
    public static class JsonResultListener implements ShareResultCallback {
        private final JsCallback listener;

        public JsonResultListener(JsCallback listener) {
            this.listener = listener;
        }

        @Override
        public void onResult(boolean res) {
            if (res && listener != null) {
                listener.onResult(new JSONObject());
            }
        }
    }

    /**
     * The text serves as both title and body, and the image stream is added when a URI is obtained
     * for the file. Picks record the lifecycle and Analytics shares only. The resolver puts the
     * given text into WhatsApp's extras and gives Facebook a fresh intent with the url extra.
     */
    public void showShareDialog(final AppCompatActivity activity, final String text,
                                final String url, File mediaFile) {
        final Intent intent = SharePresenter.createShareIntent(text, text, FileUriHelper.getUriForFile(activity, mediaFile, null));

        SystemShareDialog dialog = new SystemShareDialog(activity);
        dialog.setCallback(new OnItemClickListener<ShareTarget>() {
            @Override
            public void onClick(ShareTarget shareTarget, int type) {
                AppLifecycleTracker.getInstance().onShareAction();

                Analytics.trackShare(activity, LanguageManager.getInstance().getLanguage(activity));
            }
        });
        dialog.setIntentResolver(new SystemShareDialog.IntentResolver() {
            @Override
            public Intent resolve(String pkgName, Intent intent) {
                if ("com.whatsapp".equals(pkgName) && intent != null) {
                    intent.putExtra(Intent.EXTRA_TEXT, text);
                    intent.putExtra("sms_body", text);
                }

                if ("com.facebook.katana".equalsIgnoreCase(pkgName)) {
                    intent = SharePresenter.createShareIntent(text, text, null);
                    intent.putExtra("url", url);
                }

                return intent;
            }
        });
        dialog.setShareIntent(intent);

        DialogUtils.show(dialog);
    }
}
