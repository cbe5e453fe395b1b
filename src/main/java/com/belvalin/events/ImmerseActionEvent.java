package com.belvalin.events;

/**
 * An action in the immersive video list: 1 a new related-video context (keyword), 2 a video at
 * position was played, 3 the list moved to position.
 */
public class ImmerseActionEvent {
    public int action;
    public String keyword;
    public int position;

    public ImmerseActionEvent(int action) {
        this.action = action;
    }

    public static ImmerseActionEvent ofUrl(String url) {
        ImmerseActionEvent event = new ImmerseActionEvent(1);
        event.keyword = url;
        return event;
    }

    public static ImmerseActionEvent ofPosition(int position) {
        ImmerseActionEvent event = new ImmerseActionEvent(2);
        event.position = position;
        return event;
    }

    public static ImmerseActionEvent ofIndex(int index) {
        ImmerseActionEvent event = new ImmerseActionEvent(3);
        event.position = index;
        return event;
    }
}
