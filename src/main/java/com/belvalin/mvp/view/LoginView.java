package com.belvalin.mvp.view;

import com.belvalin.facebook.User;
import com.simple.a.a_2;

/**
 * View told the outcome of a social login: a user or a cancel.
 */
public interface LoginView extends a_2 {
    void onLogin(User user);
    void onLoginCancel();
}
