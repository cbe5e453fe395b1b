package com.belvalin.host;

import com.belvalin.beans.ChannelItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Caches the built-in channels of the saved language until clear() is called, as on a language
 * change.
 */
public final class LanguageHelper {

    private static List<ChannelItem> languageChannels;

    private LanguageHelper() {
    }

    /**
     * A copy of the cached list, so callers may change it.
     */
    public static synchronized List<ChannelItem> getLanguageChannels() {
        if (languageChannels == null) {
            languageChannels = DefaultChannels.get();
        }
        return new ArrayList<>(languageChannels);
    }

    public static synchronized void clear() {
        languageChannels = null;
    }
}
