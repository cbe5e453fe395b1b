package com.belvalin.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.facebook.FacebookLoginCallback;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.fileuri.FileUriHelper;
import com.belvalin.share.FacebookShareHelper;

import java.io.File;

/**
 * Facebook login and sharing for one activity. Login needs the Facebook Login SDK, which this
 * build does not have: a login ends as a cancelled one (status LOGIN_CANCELED, no user), so no
 * Facebook session ever exists. Sharing hands the post to the installed Facebook app.
 */
public class FacebookHelper {
    /**
     * Status of a login that ended without a user.
     */
    public static final int LOGIN_CANCELED = -1;

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FacebookHelper(Activity activity) {
        this.activity = activity;
    }

    /**
     * True while a Facebook session is open; without the login SDK none ever is.
     */
    public boolean hasSession() {
        return false;
    }

    /**
     * The callback hears the cancelled login on the main thread, as it would after the login
     * screen was closed.
     */
    public void login(final FacebookLoginCallback callback) {
        if (callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(LOGIN_CANCELED, "facebook login canceled", null);
            }
        });
    }

    /**
     * There is no session to close.
     */
    public void logout() {
    }

    /**
     * Results of the login screen; with no login SDK no such screen is started.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Drops the activity and any login result still to be delivered.
     */
    public void release() {
        activity = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    public void share(Context context, ShareContent content, ShareCallback callback) {
        new FacebookShareHelper(activity).share(context, content, callback);
    }

    /**
     * Opens the Facebook app's composer with the image. The callback hears 200 once it is open,
     * or -1 when there is no image or no Facebook app to take it.
     */
    public void shareImage(Context context, File imageFile, ShareCallback callback) {
        Context target = activity != null ? activity : context;
        if (target == null || imageFile == null || !imageFile.exists()) {
            notifyResult(callback, -1);
            return;
        }

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        intent.setPackage(FACEBOOK_PACKAGE);
        Uri imageUri = FileUriHelper.getUriForFile(target, imageFile, intent);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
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
