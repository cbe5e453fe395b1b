package com.belvalin.bus.events;

import com.belvalin.beans.NewsItem;

import java.util.List;

/**
 * News loaded for a list: appended at its end or put at its head. adapterHash is the hash code of
 * the list that asked, so that list can skip its own load.
 */
public class FetchedNewsEvent {
    public List<NewsItem> newsList;
    public boolean append;
    public int adapterHash;

    public FetchedNewsEvent(List<NewsItem> newsList, boolean append, int adapterHash) {
        this.newsList = newsList;
        this.append = append;
        this.adapterHash = adapterHash;
    }
}
