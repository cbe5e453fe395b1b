package com.belvalin.events;

import com.belvalin.beans.NewsMedia;

/**
 * A media source's follow state changed: type 1 with mediaId and subscribed, 2 followed and
 * 3 unfollowed with the media.
 */
public class MediaEvent {
    public int type;
    public String mediaId;
    public boolean subscribed;
    public NewsMedia media;
}
