package com.belvalin.push.common;

import com.belvalin.mvp.ui.push.manager.PushConfig;

/**
 * The push services a token can come from. Each keeps the token last bound on the server and the
 * time it was bound in "push-config"; the token the service handed over in this process is kept
 * in memory until it is bound.
 */
public enum PushChannel {

    GCM(1), XIAOMI(2);

    private final int code;
    /**
     * The token the service handed over last in this process, "" before any.
     */
    volatile String token = "";

    PushChannel(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    /**
     * The token the service handed over in this process, or else the one last bound.
     */
    public String getToken() {
        return token != null && token.length() > 0 ? token : getLastToken();
    }

    /**
     * Stores a token the server has bound, with the time of binding.
     */
    public void setToken(String token) {
        this.token = token;
        PushConfig config = PushConfig.getInstance();
        if (this == GCM) {
            config.setGcmToken(token);
            config.recordGcmTokenUploadTime();
        } else {
            config.setXiaomiToken(token);
            config.recordMiTokenUploadTime();
        }
    }

    /**
     * The token last bound on the server, "" when none is.
     */
    public String getLastToken() {
        PushConfig config = PushConfig.getInstance();
        return this == GCM ? config.getGcmToken() : config.getXiaomiToken();
    }

    /**
     * When the token was last bound, in milliseconds, 0 when never.
     */
    public long getTokenTime() {
        PushConfig config = PushConfig.getInstance();
        return this == GCM ? config.getGcmTokenUploadTime() : config.getMiTokenUploadTime();
    }
}
