/*
 * Contract for a Facebook session: checking and ending a login, clearing session state, forwarding
 * activity results, and uploading a photo file. Results come back through ShareCallback or the
 * login callback that was set.
 */
package com.belvalin.facebook;

import android.content.Context;
import android.content.Intent;

import java.io.File;

public interface FacebookSession {

    public boolean isLoggedIn();

    public void login(Context context, ShareContent content, ShareCallback callback);

    public void logout();

    public void clearSession();

    public void setLoginCallback(FacebookLoginCallback callback);

    public void onActivityResult(int requestCode, int resultCode, Intent data);

    public void uploadPhoto(Context context, File imgFile, ShareCallback callback);
}
