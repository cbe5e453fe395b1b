package com.belvalin.host;

import com.belvalin.BelvaLinSdk;
import com.belvalin.beans.ChannelItem;

import java.util.List;

/**
 * The built-in channels of the saved language, or the default list when no language is saved.
 */
public final class DefaultChannels {

    private DefaultChannels() {
    }

    public static List<ChannelItem> get() {
        Language language = Language.fromCode(
                LanguageManager.getInstance().getLanguage(BelvaLinSdk.getContext()));
        if (language != null) {
            return language.getChannels();
        }
        return new ChannelLists.DefaultChannels().load();
    }
}
