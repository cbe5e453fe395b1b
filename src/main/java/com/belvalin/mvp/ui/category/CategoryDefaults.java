package com.belvalin.mvp.ui.category;

import android.content.Context;

import com.belvalin.beans.ChannelItem;
import com.belvalin.support.ChannelManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The category codes of the channels the user has in the channel bar, in bar order. Each call
 * returns a new list the caller may change.
 */
public class CategoryDefaults {

    public static List<String> getCategoryNames(Context context) {
        List<String> categories = new ArrayList<>();
        for (ChannelItem item : ChannelManager.getInstance().getMyChannels()) {
            if (item != null && item.category != null) {
                categories.add(item.category);
            }
        }
        return categories;
    }

    public static List<String> getCategories(Context context) {
        return getCategoryNames(context);
    }
}
