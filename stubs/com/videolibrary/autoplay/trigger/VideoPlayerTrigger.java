// Stand-in for com.videolibrary.autoplay.trigger.VideoPlayerTrigger of the in-house video library (not served).
package com.videolibrary.autoplay.trigger;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.videolibrary.autoplay.visibility.ScrollVisibilityHelper;

/**
 * The visible range of the list that drives a VideoPlayerProvider.
 */
public class VideoPlayerTrigger extends ScrollVisibilityHelper {

    public VideoPlayerTrigger(LinearLayoutManager layoutManager, RecyclerView recyclerView) {
        super(layoutManager, recyclerView);
    }
}
