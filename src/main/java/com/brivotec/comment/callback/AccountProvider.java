/*
 * Contract for sign-in: start a login that reports through a ResultListener, check whether a user
 * is logged in, get the current User, and get a language for a Context.
 */
package com.brivotec.comment.callback;

import android.app.Activity;
import android.content.Context;

import com.brivotec.comment.callback2.ResultListener;
import com.belvalin.facebook.User;

public interface AccountProvider {

    void login(Activity activity, ResultListener resultListener);

    boolean isLoggedIn();

    User getUser();

    String getLanguage(Context context);

}
