package com.belvalin.adapter.ad;

import com.belvalin.adapters.feed.NewsListAdapter;

/**
 * The ad list's adapter: its items are Facebook ads as news items of type 32, which the feed's
 * view factory shows as Facebook ad rows.
 */
public class AdListAdapter extends NewsListAdapter {
}
