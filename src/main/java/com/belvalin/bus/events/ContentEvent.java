package com.belvalin.bus.events;

/**
 * The content language changed (type 1, with the new language) or a change was cancelled
 * (type 2). message is a text to show with the event, when one is given.
 */
public class ContentEvent {
    public int type;
    public String language;
    public String message;

    public ContentEvent(int type, String language) {
        this.type = type;
        this.language = language;
    }

    public static ContentEvent create(String language) {
        return new ContentEvent(1, language);
    }

    public static ContentEvent languageChanged(String language) {
        return create(language);
    }

    public static ContentEvent create() {
        return new ContentEvent(2, "");
    }

    public static ContentEvent cancelled() {
        return create();
    }
}
