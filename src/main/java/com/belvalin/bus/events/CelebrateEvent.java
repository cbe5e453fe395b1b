package com.belvalin.bus.events;

import com.belvalin.beans.NewsMedia;

/**
 * A media source was followed or unfollowed. type 1 carries mediaId and subscribed; type 2
 * (followed) and 3 (unfollowed) also carry the media itself. followState is the follow state
 * value of video pages.
 */
public class CelebrateEvent {
    public int type;
    public String mediaId;
    public boolean subscribed;
    public NewsMedia media;
    public int followState;
}
