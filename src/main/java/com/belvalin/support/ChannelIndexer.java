package com.belvalin.support;

import com.belvalin.beans.ChannelItem;

import java.util.List;

/**
 * Finds a channel in a list by its code.
 */
public final class ChannelIndexer {

    private ChannelIndexer() {
    }

    /**
     * Index of the first channel whose category equals code, ignoring case, or -1.
     */
    public static int indexOf(List<ChannelItem> channels, String code) {
        if (channels == null || code == null) {
            return -1;
        }
        for (int i = 0; i < channels.size(); i++) {
            ChannelItem channel = channels.get(i);
            if (channel != null && code.equalsIgnoreCase(channel.category)) {
                return i;
            }
        }
        return -1;
    }
}
