/*
 * Groups a user's channel list with load state; the constructor replaces the initial empty list
 * with the caller's list, which it does not check for null.
 */
package com.belvalin.beans;

import com.belvalin.facebook.User;

import java.util.LinkedList;
import java.util.List;

public class ChannelSet {

    public boolean loaded = false;
    public List<ChannelItem> pending = null;
    public List<ChannelItem> channels = new LinkedList<>();
    public User user;

    public ChannelSet(User user, List<ChannelItem> channels) {
        this.user = user;
        this.channels = channels;
    }
}
