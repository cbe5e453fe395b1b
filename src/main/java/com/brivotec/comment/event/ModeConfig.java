/*
 * Pairs a CommentDraft host with an int mode that starts at 1. create sets the mode in one step,
 * setMode returns this for chaining, and isModeTwo is true only when mode equals 2.
 */
package com.brivotec.comment.event;

import com.brivotec.comment.CommentDraft;

public class ModeConfig {

    public int mode = 1;
    public final CommentDraft host;

    ModeConfig(CommentDraft host) {
        this.host = host;
    }

    public static ModeConfig create(CommentDraft host, int mode) {
        ModeConfig startEvent = new ModeConfig(host);
        startEvent.setMode(mode);
        return startEvent;
    }

    public ModeConfig setMode(int mode) {
        this.mode = mode;
        return this;
    }

    public boolean isModeTwo() {
        return 2 == mode;
    }

}
