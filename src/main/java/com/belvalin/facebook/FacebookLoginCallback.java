/*
 * Callback interface through which a Facebook login reports its result type, token and user.
 */
package com.belvalin.facebook;

public interface FacebookLoginCallback {

    public void onLoginResult(int type, String token, User user);

}
