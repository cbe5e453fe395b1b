package com.belvalin.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.belvalin.facebook.User;

/**
 * The signed-in account, kept in the "config" preferences beside the device user. A null context
 * reads as no account and makes writes a no-op.
 */
public final class AccountCache {

    private static final AccountCache INSTANCE = new AccountCache();

    private AccountCache() {
    }

    public static AccountCache getInstance() {
        return INSTANCE;
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("config", Context.MODE_PRIVATE);
    }

    public void save(Context context, User user) {
        if (context == null || user == null) {
            return;
        }
        getPrefs(context).edit()
                .putString("login_uid", user.id)
                .putString("login_user_token", user.token)
                .putString("login_user_name", user.name)
                .putString("login_user_portrait", user.portraitUrl)
                .putString("login_user_source", user.source)
                .putInt("login_user_gender", user.gender)
                .apply();
    }

    /**
     * The saved account, or null when none has a token.
     */
    public User load(Context context) {
        if (context == null) {
            return null;
        }
        SharedPreferences prefs = getPrefs(context);
        String token = prefs.getString("login_user_token", "");
        if (TextUtils.isEmpty(token)) {
            return null;
        }
        User user = new User();
        user.id = prefs.getString("login_uid", "");
        user.token = token;
        user.name = prefs.getString("login_user_name", "");
        user.portraitUrl = prefs.getString("login_user_portrait", "");
        user.source = prefs.getString("login_user_source", "");
        user.gender = prefs.getInt("login_user_gender", 0);
        return user;
    }

    public void clear(Context context) {
        if (context == null) {
            return;
        }
        getPrefs(context).edit()
                .remove("login_uid")
                .remove("login_user_token")
                .remove("login_user_name")
                .remove("login_user_portrait")
                .remove("login_user_source")
                .remove("login_user_gender")
                .apply();
    }
}
