package com.belvalin.config;

/**
 * Feed settings from the "feed_config" remote config. The page size is how many cached items of a
 * category count as one page; it defaults to 10.
 */
public class FeedConfig extends RemoteConfig {

    private static final FeedConfig instance = new FeedConfig();

    private FeedConfig() {
        super("feed_config");
    }

    public static FeedConfig getInstance() {
        return instance;
    }

    public int getPageSize() {
        return optInt("page_size", 10);
    }
}
