package com.belvalin.bus.events;

import android.os.Bundle;

/**
 * Tells open pages to move or reload. type: 1 tabs were set up, 2 the user logged in (with the
 * hash code of the screen), 3 reload the page, 4 the promotion switch changed (enabled), 5 open
 * the check-in page (params), 6 the promotion picture was saved (data), 7 reset the page after a
 * withdrawal.
 */
public class NavigationEvent {
    public int type;
    public int hashCode;
    public boolean enabled;
    public Bundle params;
    public String data;

    public NavigationEvent(int type) {
        this.type = type;
    }

    public static NavigationEvent create() {
        return new NavigationEvent(1);
    }

    public static NavigationEvent create(int hashCode) {
        NavigationEvent event = new NavigationEvent(2);
        event.hashCode = hashCode;
        return event;
    }

    public static NavigationEvent refresh() {
        return new NavigationEvent(3);
    }

    public static NavigationEvent networkRestored() {
        return refresh();
    }

    public static NavigationEvent create(boolean enabled) {
        NavigationEvent event = new NavigationEvent(4);
        event.enabled = enabled;
        return event;
    }

    public static NavigationEvent create(Bundle params) {
        NavigationEvent event = new NavigationEvent(5);
        event.params = params;
        return event;
    }

    public static NavigationEvent create(String data) {
        NavigationEvent event = new NavigationEvent(6);
        event.data = data;
        return event;
    }

    public static NavigationEvent withdrawDone() {
        return new NavigationEvent(7);
    }
}
