package com.belvalin.account;

import android.text.TextUtils;

import com.belvalin.BelvaLinSdk;
import com.belvalin.config.DeviceConfig;
import com.belvalin.config.PromConfig;
import com.belvalin.facebook.User;

/**
 * The user requests are made for: the signed-in (Facebook) user, kept in AccountCache, or else
 * the device user registered for this install (DeviceConfig). A user is signed in when it has a
 * token and its source is not "device".
 */
public final class UserManager2 {

    private static final UserManager2 INSTANCE = new UserManager2();

    private User user;

    private UserManager2() {
    }

    public static UserManager2 getInstance() {
        return INSTANCE;
    }

    private static boolean isSignedIn(User user) {
        return user != null && !TextUtils.isEmpty(user.token) && !"device".equals(user.source);
    }

    /**
     * A signed-in user is saved for later launches; a device user drops any saved account.
     */
    public synchronized void setUser(User user) {
        this.user = user;
        if (isSignedIn(user)) {
            AccountCache.getInstance().save(BelvaLinSdk.getContext(), user);
        } else {
            AccountCache.getInstance().clear(BelvaLinSdk.getContext());
        }
    }

    /**
     * Never null: the user last set, else the saved account, else the device user.
     */
    public synchronized User getUser() {
        if (user == null) {
            user = AccountCache.getInstance().load(BelvaLinSdk.getContext());
        }
        if (user == null) {
            return DeviceConfig.getInstance().getUser();
        }
        return user;
    }

    public synchronized void clearUser() {
        user = null;
        AccountCache.getInstance().clear(BelvaLinSdk.getContext());
    }

    public boolean isLoggedIn() {
        return isSignedIn(getUser());
    }

    public boolean isFacebookUser() {
        return isLoggedIn();
    }

    /**
     * The signed-in user, or the device user when nobody is signed in.
     */
    public User getCurrentUser() {
        User current = getUser();
        return isSignedIn(current) ? current : DeviceConfig.getInstance().getUser();
    }

    /**
     * "fb" for a signed-in user, "device" otherwise.
     */
    public String getUserType() {
        return isLoggedIn() ? "fb" : "device";
    }

    /**
     * Reading rewards are given while the server's promotion switch is on.
     */
    public boolean isPromotionUser() {
        return PromConfig.isPromSwitchOn();
    }
}
