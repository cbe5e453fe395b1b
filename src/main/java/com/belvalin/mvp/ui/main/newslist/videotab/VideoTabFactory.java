/*
 * Picks the video tab variant. With the single flag set, it returns a browser tab that loads the
 * configured H5 URL. Otherwise an empty category list from VideoTabConfig gives the single-list
 * native tab, and a non-empty list gives the paged tab.
 */
package com.belvalin.mvp.ui.main.newslist.videotab;

import android.os.Bundle;

import com.brivotec.utils.CollectionUtils;
import com.belvalin.config.VideoTabConfig;

public class VideoTabFactory {
    public static VideoTab createVideoTab(boolean isSingle) {
        if (isSingle) {
            Bundle bundle = new Bundle();
            bundle.putString("url", VideoTabConfig.getInstance().getVideoTabH5Url());
            return H5BottomTabFragment.newInstance(bundle);
        } else {
            if (CollectionUtils.isEmpty(VideoTabConfig.getInstance().getVideoCategories())) {
                return new VideoBottomSingleTabFragment();
            } else {
                return new VideoBottomTabNavigationFragments();
            }
        }
    }
}
