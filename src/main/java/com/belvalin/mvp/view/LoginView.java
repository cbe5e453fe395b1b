/*
 * View contract that receives a logged-in user or a cancelled login.
 */
package com.belvalin.mvp.view;

import com.belvalin.facebook.User;
import com.simple.mvp.BaseView;

public interface LoginView extends BaseView {
    void onLogin(User user);
    void onLoginCancel();
}
