package com.belvalin.social.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvalin.BelvaLinSdk;
import com.brivotec.utils.HashUtils;
import com.belvalin.facebook.FacebookLoginCallback;
import com.belvalin.facebook.ShareCallback;
import com.belvalin.facebook.ShareContent;
import com.belvalin.facebook.User;
import com.belvalin.fileuri.FileUriHelper;
import com.belvalin.share.FacebookShareHelper;

import java.io.File;
import java.security.SecureRandom;

/**
 * Stand-in for the Facebook Login SDK, which this build does not have (a sign-in service is not
 * rebuilt here): a login completes with a stand-in Facebook account that is made up on the first
 * login of this install (a numeric id, a name and an access token) and kept in the preferences
 * "facebook_stand_in", so the install keeps the same account. Its session stays open until logout.
 * Sharing hands the post to the installed Facebook app.
 */
public class FacebookHelper {
    /**
     * Status of a completed login.
     */
    public static final int LOGIN_SUCCESS = 200;

    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    private Activity activity;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FacebookHelper(Activity activity) {
        this.activity = activity;
    }

    private static SharedPreferences prefs() {
        return BelvaLinSdk.getContext().getSharedPreferences("facebook_stand_in", Context.MODE_PRIVATE);
    }

    /**
     * True from a login until logout.
     */
    public boolean hasSession() {
        return prefs().getBoolean("session", false);
    }

    /**
     * Opens the session and hands the install's account (source "facebook", its token also as
     * the message) to the callback on the main thread, as the login screen would on closing.
     */
    public void login(final FacebookLoginCallback callback) {
        if (callback == null) {
            return;
        }
        SharedPreferences prefs = prefs();
        if (!prefs.contains("id")) {
            SecureRandom random = new SecureRandom();
            String id = String.valueOf(100000000000000L + (random.nextLong() & Long.MAX_VALUE) % 900000000000000L);
            prefs.edit().putString("id", id).putString("name", "Reader " + id.substring(id.length() - 4))
                    .putString("token", HashUtils.hash(id + ":" + random.nextLong())).commit();
        }
        prefs.edit().putBoolean("session", true).commit();
        final User user = new User();
        user.id = prefs.getString("id", "");
        user.sourceUid = user.id;
        user.name = prefs.getString("name", "");
        user.token = prefs.getString("token", "");
        user.source = "facebook";
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoginResult(LOGIN_SUCCESS, user.token, user);
            }
        });
    }

    /**
     * Closes the session; the install keeps its account for the next login.
     */
    public void logout() {
        prefs().edit().putBoolean("session", false).commit();
    }

    /**
     * Results of the login screen; the stand-in starts no such screen.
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
