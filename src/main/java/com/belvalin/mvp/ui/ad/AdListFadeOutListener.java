package com.belvalin.mvp.ui.ad;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;

/**
 * Once the loading view has faded out after a failed load, the empty view offers a retry unless
 * earlier ads are shown.
 */
class AdListFadeOutListener extends AnimatorListenerAdapter {
    private final AdListActivity activity;

    AdListFadeOutListener(AdListActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onAnimationEnd(Animator animation) {
        if (activity.adapter.getItemCount() == 0) {
            activity.recyclerView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
