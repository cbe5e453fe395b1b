package com.belvalin.config;

/**
 * Remote settings of the guest reminder notification (title, msg, delay), kept in the
 * "reminder_config" preferences.
 */
public class RemoteConfig2 extends RemoteConfig {

    private static final RemoteConfig2 INSTANCE = new RemoteConfig2();

    private RemoteConfig2() {
        super("reminder_config");
    }

    public static RemoteConfig2 getInstance() {
        return INSTANCE;
    }
}
