/*
 * Base for screens that log in through SocialPresenter. The presenter is created and attached
 * inside fixOrientation, which BaseActionBarActivity.onCreate calls before super.onCreate. So the
 * presenter exists before any layout or init hook runs, and the orientation is not locked.
 * Activity results are forwarded to it, and it is detached after destruction.
 */
package com.belvalin.mvp.ui;

import android.content.Intent;

import com.belvalin.facebook.User;
import com.belvalin.mvp.ui.main.newslist.presenter2.SocialPresenter;
import com.belvalin.mvp.view.LoginView;
import com.belvalin.hostconfig.ApiHosts;

public abstract class BaseLoginActivity extends BaseActionBarActivity implements LoginView {

    protected SocialPresenter socialPresenter;
    protected boolean loginCancelled = false;

    @Override
    protected void fixOrientation() {
        socialPresenter = new SocialPresenter(this);
        socialPresenter.attach(this, this);
        ApiHosts.initHost(getApplicationContext());
    }

    public SocialPresenter getSocialPresenter() {
        return socialPresenter;
    }

    public void loginToFacebook() {
        socialPresenter.loginToFacebook();
    }

    public void logout() {
        socialPresenter.logout();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (socialPresenter != null) {
            socialPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (socialPresenter != null) {
            socialPresenter.detach();
        }
    }

    @Override
    public void onLogin(User user) {

    }

    @Override
    public void onLoginCancel() {
        // Stays true once set; nothing here resets it.
        loginCancelled = true;
    }
}
