package com.belvalin.common.events;

/**
 * The channel list changed: 1 reload the channels, 2 show the channel at index, 3 both.
 */
public class ChannelUpdateEvent {
    public int type;
    public int index;
}
