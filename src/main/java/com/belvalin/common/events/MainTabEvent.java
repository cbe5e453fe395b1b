package com.belvalin.common.events;

/**
 * Asks the home tab to act: 2 go to the first channel and refresh, 4 refresh the for-you list,
 * 5 the language button was used.
 */
public class MainTabEvent {
    public int type;

    public MainTabEvent(int type) {
        this.type = type;
    }

    public static MainTabEvent create(int type) {
        return new MainTabEvent(type);
    }
}
