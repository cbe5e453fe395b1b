/*
 * Fallback AccountProvider shared as one instance through INSTANCE or getInstance, since the
 * constructor is private. It reports that a user is logged in, returns a new User built with its
 * no-argument constructor on every getUser call, and returns "en" for any Context. Login, however,
 * never completes: it only calls onError with code -1.
 */
package com.brivotec.comment.impl;

import android.app.Activity;
import android.content.Context;

import com.brivotec.comment.callback.AccountProvider;
import com.brivotec.comment.callback2.ResultListener;
import com.belvalin.facebook.User;

public class DefaultAccountProvider implements AccountProvider {

    public static final DefaultAccountProvider INSTANCE = new DefaultAccountProvider();

    private DefaultAccountProvider() {

    }

    public static DefaultAccountProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public void login(Activity activity, ResultListener resultListener) {
        // A null listener is accepted, and login then has no effect at all.
        if (resultListener != null) {
            resultListener.onError(-1, "login error -> null");
        }
    }

    @Override
    public boolean isLoggedIn() {
        return true;
    }

    @Override
    public User getUser() {
        return new User();
    }

    @Override
    public String getLanguage(Context context) {
        return "en";
    }

}
